/*
 * Sends requestShareTo and createShortcut through the HooSDK with DravoNorFunctionUtil as handler,
 * while a plain activity is resumed. The test then checks the send intent and the pinned shortcut.
 * awaitMain runs the main loop until the reply arrives or the shortcut shows up, and the SDK is
 * closed after each test.
 */
package dravonor

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import com.zenbefen.hoosdk.framework.HooSDK
import launch.interceptor.awaitMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A mini-app's share carries its text; its createShortcut pins a shortcut to its link. */
@RunWith(RobolectricTestRunner::class)
class MiniAppShareShortcutTest {
    /**
     * The share's started activity is read from this activity's shadow, so the handler starts it
     * from the resumed activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val sdk = HooSDK.getInstance().apply { expandMethod = DravoNorFunctionUtil }

    init {
        // The handler's direct/service choice persists between tests, so each instance forces the
        // direct path.
        DravoNorFunctionUtil.setDirectCall(true) // an earlier test may have left the service path on
    }

    @After
    fun close() = sdk.close()

    @Test
    fun shareSendsTitleSummaryAndLink() {
        var reply: String? = null
        sdk.callExpandMethod("requestShareTo", """{"title":"T","summary":"S","shortUrl":"http://l","logo":""}""") { reply = it }
        awaitMain { reply != null }
        // The started intent is a chooser that wraps the real send intent in EXTRA_INTENT, so the
        // text is read from the wrapped intent.
        val sent = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Title, summary and short link are joined with newlines; the empty logo adds nothing.
        assertEquals("T\nS\nhttp://l", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun createShortcutPinsTheLink() {
        val shortcuts = activity.getSystemService(ShortcutManager::class.java)!!
        sdk.callExpandMethod("createShortcut", """{"name":"N","iconUrl":"","outLink_android":"news#1"}""") {}
        awaitMain { shortcuts.pinnedShortcuts.isNotEmpty() }
        val pinned = shortcuts.pinnedShortcuts.single()
        assertEquals("N", pinned.shortLabel)
        // The link is carried by the shortcut's intent in the "outlink" extra.
        assertEquals("news#1", pinned.intent!!.getStringExtra("outlink"))
    }
}
