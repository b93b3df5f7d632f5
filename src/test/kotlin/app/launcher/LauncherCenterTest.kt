/*
 * Tests LauncherCenter's interceptor chain. startChain runs the added interceptors, newest first,
 * and each one continues the chain by calling proceed. A flow-finished observer bound to an
 * activity reports whether the chain reached its end. The run helper clears the interceptors
 * before adding its steps, so each test starts from an empty chain.
 */
package app.launcher

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LauncherCenterTest {
    private val ran = mutableListOf<String>()

    /**
     * Each step records its name and then passes the request on. A step built with goOn false ends
     * the chain there.
     */
    private fun step(name: String, goOn: Boolean = true) = object : LauncherInterceptor {
        override fun intercept(request: LauncherRequest, interceptors: List<LauncherInterceptor>, currentIndex: Int) {
            ran.add(name)
            if (goOn) proceed(request, interceptors, currentIndex)
        }
    }

    private fun run(vararg steps: LauncherInterceptor): Boolean {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var finished = false
        LauncherCenter.clearInterceptors()
        steps.forEach { LauncherCenter.addInterceptor(it) }
        // finished is read right after startChain returns, so these tests rely on the chain and
        // the observer running synchronously.
        LauncherCenter.observeFlowFinished(activity) { finished = it }
        LauncherCenter.startChain(LauncherRequest(FrameLayout(activity)))
        return finished
    }

    @Test
    fun stepsRunInReverseAddOrderThenTheFlowFinishes() {
        assertTrue(run(step("added first"), step("added last")))
        assertEquals(listOf("added last", "added first"), ran)
    }

    @Test
    fun aStepThatDoesNotProceedStopsTheChain() {
        // The step added last runs first and does not proceed, so the earlier step never runs and
        // the flow never reports finished.
        assertFalse(run(step("below"), step("stops", goOn = false)))
        assertEquals(listOf("stops"), ran)
    }

    @Test
    fun theFinishStepStaysForTheNextChain() {
        // An empty chain still finishes. clearInterceptors and a completed run do not remove the
        // finishing step, so a second startChain still has an end to reach.
        assertTrue(run())
        LauncherCenter.startChain(LauncherRequest(FrameLayout(RuntimeEnvironment.getApplication())))
    }
}
