package com.zenbefen.android.mod_home.activity

/**
 * The home activity HomeRedirector switches to (and back from) when the language changes.
 */
class MultiLangHomeActivity : HomeActivity()
