package com.zenbefen.android.lib_architecture.util

import android.content.Context
import android.widget.FrameLayout

/** Holds the video player that replaces a video preview in the news page. */
class NewsDetailViewWrapper(context: Context) : FrameLayout(context)
