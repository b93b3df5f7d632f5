/*
 * Fixed integer ids that the binding classes' setVariable compares against.
 */
package com.zenbefen.android.mod_home

/**
 * Ids of the data-binding variables in mod_home's layouts.
 */
object BR {
    const val _all = 0
    const val homeFragmentViewModel = 1
    const val viewModel = 2
}
