/*
 * Maps a transition name to its enter and exit animation resources. 0 is the no-animation value
 * for that side.
 */
package app.transition

import com.zenbefen.android.lib_base.R

/**
 * 页面转场方式，及打开页面时的进出动画
 */
enum class PageTransition(private val enterAnim: Int, private val exitAnim: Int) {
    push(R.anim.hmas_slide_in_right, R.anim.hmas_slide_out_left),
    present(R.anim.hmas_slide_in_bottom, 0),
    presentFloat(0, 0),
    none(0, 0),
    flutter(0, 0);

    /**
     * getAnimations matches names with case, so "Push" gives none and both animations are 0, while
     * "push" gives the slide pair.
     */
    companion object {
        /** An unknown or missing name gives [none]. */
        fun fromName(name: String?, ignoreCase: Boolean): PageTransition =
            entries.firstOrNull { it.name.equals(name, ignoreCase) } ?: none

        /** {"enterAnim", "exitAnim"} for opening a page (callers only open pages). */
        fun getAnimations(name: String?, open: Boolean): Map<String, Int> =
            fromName(name, false).let { mapOf("enterAnim" to it.enterAnim, "exitAnim" to it.exitAnim) }
    }
}
