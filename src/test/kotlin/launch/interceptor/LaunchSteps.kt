/*
 * Shared Robolectric helpers for the launch and app tests. LaunchSteps sets up a FragmentActivity,
 * shows a FrameLayout in it and starts a launcher chain that holds just one interceptor, recording
 * the flow's finish flag. The other functions drain the main looper until a condition holds, call
 * native methods as the Dart side would, and rewrite or reload ConfigCenter's stored configs. They
 * also reset process-wide state that outlives one test, such as the AudioManager player and
 * FileProvider's path cache. In LaunchSteps the order matters: the interceptors are reset and the
 * observer attached before the chain starts, and the looper is drained last.
 */
package launch.interceptor

import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.common2.GsonUtil
import app.launcher.LauncherCenter
import app.launcher.LauncherInterceptor
import app.launcher.LauncherRequest
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.lib_hogeview.view.audio.AudioManager
import io.flutter.plugin.common.MethodCall
import org.json.JSONObject

/** Runs one launch step in an activity's container and tells whether the chain went on. */
class LaunchSteps(step: LauncherInterceptor) {
    /**
     * Robolectric's setup() takes the activity through create, start and resume, so views can be
     * attached and lifecycle observers are active.
     */
    val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val container = FrameLayout(activity)
    /**
     * Only the observer below sets this; it stays false while the step holds the chain.
     */
    var finished = false

    init {
        activity.setContentView(container)
        // LauncherCenter is reached statically and outlives one test, so it is emptied first to
        // leave step as the only interceptor.
        LauncherCenter.clearInterceptors()
        LauncherCenter.addInterceptor(step)
        // Registered before startChain so that a step that finishes during start is still seen; a
        // later false report would set this back.
        LauncherCenter.observeFlowFinished(activity) { finished = it }
        LauncherCenter.startChain(LauncherRequest(container))
        // Runs what the step posted during start, so a test can inspect the container right after
        // construction.
        idle()
    }

    /**
     * Sleeping does not move Robolectric's simulated clock; it only gives work on other threads,
     * which runs on real time, a chance to post back before the main looper is drained.
     */
    fun idle(waitMs: Long = 0) {
        if (waitMs > 0) Thread.sleep(waitMs)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Runs the main loop at least once, then until done, [waitMs] at most (replies and downloads come from other threads). */
fun awaitMain(waitMs: Long = 10_000, done: () -> Boolean) {
    // The deadline is on the wall clock because the awaited work runs on other threads.
    val end = System.currentTimeMillis() + waitMs
    // The do-while drains at least once, even when done() is already true. On timeout it just
    // returns and leaves the failure to the caller's assertion.
    do {
        shadowOf(Looper.getMainLooper()).idle()
        // The 10 ms pause lets background threads post between drains.
        Thread.sleep(10)
    } while (!done() && System.currentTimeMillis() < end)
}

/** Calls [method] on the native channel as the Dart side does: the reply envelope, or "none" when nothing replied within [waitMs]. */
fun callNative(method: String, args: Any? = null, waitMs: Long = 10_000): Any? {
    // The sentinel "none" differs from a null reply, so a reply of null still ends the wait.
    var reply: Any? = "none"
    // This sends as if from Dart, so whatever handler the app set on this channel of the engine
    // answers. The !! throws when FlutterBoost has no engine, that is, when setup has not run.
    FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
        .send("flutter.io/native_channel_method", MethodCall(method, args)) { reply = it }
    awaitMain(waitMs) { reply != "none" }
    return reply
}

/** Points the main config's API [name] at [host] (a test's server). */
fun serveApi(name: String, host: String) {
    // The !! throws if no main config is stored, so loadShippedConfig or another store must come
    // first.
    val main = JSONObject(ConfigCenter.configs["main"]!!)
    // Expects the path api, then name, then api; a missing object makes JSONObject throw
    // JSONException.
    main.getJSONObject("api").getJSONObject(name).getJSONObject("api").put("host", host)
    // Only main is replaced; the other stored configs go back unchanged.
    ConfigCenter.storeConfigMap(ConfigCenter.configs + ("main" to main.toString()))
}

/** Drops the audio player an earlier test made and gives [url] a one-minute clip. */
fun freshAudioPlayer(url: String) {
    // An earlier test's player could still hold old state, so it is cleared before this test's
    // clip is registered.
    dropAudioPlayer()
    // MediaInfo(60_000, 0) gives a duration of 60,000 ms and no preparation delay, so the shadow
    // player prepares at once.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
}

/**
 * The private field is set to null by reflection. If the field is renamed or moved off
 * AudioManager, getDeclaredField throws NoSuchFieldException.
 */
fun dropAudioPlayer() = AudioManager::class.java.getDeclaredField("player").apply { isAccessible = true }.set(AudioManager, null)

/** Loads the shipped configs asset, as the app's start does (other tests may have stored others). */
@Suppress("UNCHECKED_CAST")
fun loadShippedConfig() {
    // The asset is one JSON object that maps each config name, such as main, to its content as a
    // string; the unchecked cast relies on that.
    val configs = RuntimeEnvironment.getApplication().assets.open("configs").reader().readText()
    // Replacing the whole map undoes serveApi and other stores made by earlier tests.
    ConfigCenter.storeConfigMap(GsonUtil.fromJson(configs, Map::class.java) as Map<String, String>)
    // A post an earlier test left queued is dropped with the looper's queue, and LiveData then skips later posts.
    ConfigCenter.mainConfigParsed.value = true
}

/** A copy of the server stand-in's data that a test may change. */
fun serverDataCopy(): java.io.File = java.nio.file.Files.createTempDirectory("api").toFile().also { java.io.File("stubs/server/data").copyRecursively(it) }

/** FileProvider keeps the paths of the first test's data dir (each test gets another). */
fun clearFileProviderCache() =
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
