/*
 * Tests FlutterRouteFragment hosted in a FragmentActivity, driven through the
 * EventPlayerShowNative callback from CallbackRegistry. The fragment's view goes invisible while
 * the event carries true. It becomes visible again when the event carries false, or when the
 * fragment is shown after being hidden. Once removed, the fragment must stop observing the event.
 * The registry outlives each test, so the second test clears the event first.
 */
package app.flutter2

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.callback.CallbackRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FlutterRouteFragmentTest {
    @Test
    fun pageHidesWhileNativeVideoIsFullscreen() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // From this route the fragment takes f_news_home as its url and the host news as
        // hmas_page_sign, as the assertions below check.
        val fragment = FlutterRouteFragment.createFragment("hmas://news/f_news_home?pageTransition=none")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals("f_news_home", fragment.url)
        assertEquals("news", fragment.urlParams!!["hmas_page_sign"])
        // The callback returned is the one the fragment subscribed to when it was added.
        val event = CallbackRegistry.callbackOrNull("EventPlayerShowNative", Boolean::class.javaPrimitiveType, null)

        event.dispatch(true)
        assertEquals(View.INVISIBLE, fragment.requireView().visibility)
        event.dispatch(false)
        // Showing again is not immediate, so the main looper is advanced 25 ms to let the delayed
        // show run.
        ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, fragment.requireView().visibility)

        // Hidden while the player went fullscreen: shown again when the page is unhidden.
        event.dispatch(true)
        // A hide followed by a show, while the event is still true, must make the view visible
        // again.
        activity.supportFragmentManager.beginTransaction().hide(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().show(fragment).commitNow()
        assertEquals(View.VISIBLE, fragment.requireView().visibility)
    }

    @Test
    fun aRemovedPageStopsListeningWhileItsActivityStays() {
        CallbackRegistry.removeCallback("EventPlayerShowNative") // pages of earlier tests may still listen
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FlutterRouteFragment.createFragment("hmas://news/f_news_home")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // hasObservers is false only if the removed fragment unsubscribed itself, because its
        // activity is still alive and did not end the subscription.
        assertFalse(CallbackRegistry.callbackOrNull("EventPlayerShowNative", Boolean::class.javaPrimitiveType, null).hasObservers())
    }
}
