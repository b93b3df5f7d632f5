package com.zenbefen.android.mod_home.activity

import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * The home activity.
 */
@Route(path = "/home/default")
open class HomeActivity : FragmentActivity()
