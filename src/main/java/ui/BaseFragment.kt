package ui

import android.os.Bundle

import androidx.fragment.app.c_2

open class BaseFragment : c_2() {
    /**
     * Adds nothing beyond super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
