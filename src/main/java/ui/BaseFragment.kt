/*
 * Fragment base that only forwards onCreate to the Fragment implementation.
 */
package ui

import android.os.Bundle

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
