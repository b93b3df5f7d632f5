package com.zenbefen.android.mod_home.activity

import androidx.fragment.app.FragmentActivity

/**
 * The home activity.
 */
open class HomeActivity : FragmentActivity()
