package ui

import androidx.fragment.app.Fragment

/**
 * 屏幕Fragment基类
 */
abstract class BaseScreenFragment : Fragment()
