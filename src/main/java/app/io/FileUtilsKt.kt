package app.io
