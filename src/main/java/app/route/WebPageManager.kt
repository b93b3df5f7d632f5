/*
 * Keeps the open web pages with their signs, in the order they opened. Finishing a page here does
 * not change the list. Entries leave it only through remove.
 */
package app.route

import android.app.Activity

/**
 * 打开中的网页容器，按打开顺序
 */
object WebPageManager {
    val instance get() = this

    private val pages = mutableListOf<Pair<String?, Activity>>()

    fun add(uniqueSign: String?, page: Activity) {
        pages.add(uniqueSign to page)
    }

    fun remove(page: Activity) {
        // Compares by identity and drops every entry for that activity.
        pages.removeAll { it.second === page }
    }

    fun closeLast() {
        pages.lastOrNull()?.second?.finish()
    }

    /** Goes back to the page opened with [uniqueSign]: the web pages above it close. */
    fun show(uniqueSign: String) {
        val index = pages.indexOfFirst { it.first == uniqueSign }
        // The first page with that sign stays open. With pages A, B and C, A's sign finishes B and
        // C. An unknown sign does nothing.
        if (index >= 0) pages.drop(index + 1).forEach { it.second.finish() }
    }
}
