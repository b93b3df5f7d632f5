/*
 * Robolectric tests of the splash launch chain. Each test first stores the first-install flag
 * through DataRepository, because the chain reads it to decide whether the privacy sheet comes
 * before home. The await helper runs the main looper in 100 ms steps until its condition holds.
 * nextActivity uses await to wait for whatever activity the chain starts and returns that
 * activity's class name. The @Before reload of the shipped config gives every test the same
 * starting point.
 */
package com.zenbefen.android.mod_home.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.zenbefen.android.lib_hogeview.view.guideview.GuideView
import app.report.DataRepository
import com.zenbefen.android.lib_architecture.R
import net.rentarex.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import launch.interceptor.loadShippedConfig
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun config() = loadShippedConfig()

    /** Runs the main loop until done, 10 s at most (the chain's steps wait on real timers). */
    private fun await(done: () -> Boolean) {
        // The deadline makes await give up quietly after 10 s, so a hung chain shows up as a
        // failing assertion after await rather than as a stuck test.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The short real sleep lets wall-clock time pass between looper runs, so steps that
            // measure real time can also move on.
            Thread.sleep(10)
        }
    }

    /**
     * setup() runs create, start and resume, so the chain is already running when this returns.
     */
    private fun start(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Peeking while waiting leaves the intent in place; nextStartedActivity then takes it, and the
     * result is null if nothing started before the deadline.
     */
    private fun nextActivity(activity: SplashActivity) =
        shadowOf(activity).also { s -> await { s.peekNextStartedActivity() != null } }.nextStartedActivity?.component?.className

    @Test
    fun firstStartShowsThePrivacySheetAndAgreeGoesOnToHome() {
        // What ConfigCenter records when the app version changed (a first install too).
        DataRepository.save(Request("application_first_installation", storeValue = true))
        val activity = start()
        await { activity.findViewById<View>(R.id.confirm) != null }
        activity.findViewById<View>(R.id.confirm)!!.performClick()
        // Then the guide of the shipped config: skip goes on.
        val container = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        // A lambda, so the content root's children are searched again on each call; the GuideView
        // is only added after confirm is clicked.
        val guide = { (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<GuideView>().firstOrNull() }
        await { guide() != null }
        // Child 1 of the guide is the control this test clicks to skip.
        guide()!!.getChildAt(1).performClick()
        assertEquals(HomeActivity::class.java.name, nextActivity(activity))
    }

    /** On Robolectric's default 320x470 dp screen. */
    @Test
    fun thePrivacySheetShowsBothButtonsOnASmallScreen() {
        DataRepository.save(Request("application_first_installation", storeValue = true))
        val activity = start()
        val button = { id: Int -> activity.findViewById<View>(id) }
        // Waiting until the view is laid out makes the heights real; before layout both would be 0
        // and the check would mean nothing.
        await { button(R.id.close)?.isLaidOut == true }
        assertTrue(button(R.id.close)!!.height > 0 && button(R.id.confirm)!!.height > 0)
    }

    @Test
    fun aLaterStartWithoutVersionChangeSkipsThePrivacySheet() {
        DataRepository.save(Request("application_first_installation", storeValue = false))
        val activity = start()
        assertEquals(HomeActivity::class.java.name, nextActivity(activity))
        // A null confirm button shows the sheet was never inflated on this path.
        assertNull(activity.findViewById<View>(R.id.confirm))
    }
}
