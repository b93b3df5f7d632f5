/*
 * Exercises getLocationInfo on the native channel with a simulated GPS fix, geocoded through the
 * AreaGeocoder shadow. Each test starts with a running activity and a fix at 30.25, 120.1; replies
 * gathers what the channel sends back, and awaitReply waits for the first one. After a granted
 * call, the region must also reach ConfigCenter's request headers, URL-encoded. The @After step
 * clears the location kept by ec.LocationManager, so each test starts without one.
 */
package app.common

import launch.interceptor.awaitMain
import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.prefecture.AreaGeocoder
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.UtilsTransActivity
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import io.flutter.plugin.common.MethodCall
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AreaGeocoder::class])
class LocationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    /**
     * Every reply in arrival order; tests read them by index.
     */
    private val replies = ArrayList<Any?>()

    @Before
    fun fix() {
        Robolectric.buildActivity(Activity::class.java).setup()
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.1; time = 1 })
    }

    /**
     * Reflection nulls the location field on the ec.LocationManager object, so a fix from one test
     * can't answer the next one's call.
     */
    @After
    fun forget() =
        ec.LocationManager::class.java.getDeclaredField("location").apply { isAccessible = true }.set(ec.LocationManager, null)

    /**
     * Sends getLocationInfo with no arguments; the callback only records, and waiting is left to
     * the caller.
     */
    private fun getLocationInfo() = FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
        .send("flutter.io/native_channel_method", MethodCall("getLocationInfo", null)) { replies.add(it) }

    private fun awaitReply() = awaitMain { replies.isNotEmpty() }

    @Test
    fun aFixAnswersGetLocationInfoAndGoesInTheRequestHeaders() {
        shadowOf(app).grantPermissions(*permissions)
        getLocationInfo()
        awaitReply()
        // The single reply is a list whose first element is the location JSON; area holds the
        // district.
        val json = JSONObject((replies.single() as List<*>)[0] as String)
        assertEquals("西湖区", json.getString("area"))
        // Province, city and district go into the headers URL-encoded as UTF-8.
        val headers = ConfigCenter.buildRequestHeaders()
        assertEquals(URLEncoder.encode("浙江省", "UTF-8"), headers["X-PROVINCE-NAME"])
        assertEquals(URLEncoder.encode("杭州市", "UTF-8"), headers["X-CITY-NAME"])
        assertEquals(URLEncoder.encode("西湖区", "UTF-8"), headers["X-DISTRICT-NAME"])
    }

    /** Without permission the system is asked first: a denial gets an empty reply, a grant the location. */
    @Test
    fun getLocationInfoAsksForThePermissionFirst() {
        Utils.init(app) // blankj keeps the first test's application otherwise
        // The first round denies and the second grants; no permission is held at the start, so
        // both calls go through the prompt.
        for (granted in listOf(false, true)) {
            getLocationInfo()
            shadowOf(Looper.getMainLooper()).idle()
            // The prompt is utilcodex's UtilsTransActivity, built from the intent the app started
            // and given its translucent theme before setup.
            val asking = Robolectric.buildActivity(UtilsTransActivity::class.java, shadowOf(app).nextStartedActivity)
                .apply { get().setTheme(com.blankj.utilcode.R.style.ActivityTranslucent) }.setup().get()
            // The shadow records the request code and permissions, which the result must echo
            // back.
            val request = shadowOf(asking).lastRequestedPermission
            // Granting on the app before the result is delivered means a later permission check
            // also passes.
            if (granted) shadowOf(app).grantPermissions(*permissions)
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // Every requested permission gets the same result.
            asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
            // Waits for this round's reply: one in total after the denial, two after the grant.
            awaitMain { replies.size == if (granted) 2 else 1 }
        }
        // The denial was answered with an empty string.
        assertEquals(listOf(""), replies[0])
        assertEquals(30.25, JSONObject((replies[1] as List<*>)[0] as String).getDouble("latitude"), 0.0)
    }
}
