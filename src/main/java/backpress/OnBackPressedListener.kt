/*
 * The back-press and pause callbacks that a Flutter host page passes on.
 */
package backpress

/**
 * HogeFlutterActivity的返回键/暂停监听；onBackPressed返回true表示已处理
 */
interface OnBackPressedListener {
    fun onBackPressed(): Boolean
    fun onPause()
}
