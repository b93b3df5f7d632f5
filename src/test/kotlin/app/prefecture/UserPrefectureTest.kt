/*
 * Tests the home page's location prompt end to end. AreaGeocoder turns every fix into one
 * district, and ApiServer answers from a copy of the server data. setUp points the shipped configs
 * at that server, grants location and simulates a GPS fix. startHome builds HomeActivity once and
 * pumps the main loop until a condition holds. close destroys the activity and stops the server,
 * resets the stored permission record and the cached location, and reloads the shipped config, so
 * no test sees state left by another.
 */
package app.prefecture

import launch.interceptor.awaitMain
import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import app.common2.GsonUtil
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.mod_home.R
import com.zenbefen.android.mod_home.activity.HomeActivity
import launch.interceptor.serverDataCopy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import android.app.AlertDialog
import android.content.DialogInterface
import app.report.DataRepository
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.UtilsTransActivity
import net.rentarex.Request
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import launch.interceptor.loadShippedConfig
import java.io.File
import java.net.URLDecoder
import java.util.Locale

/** The device's geocoder: every fix is in 杭州市西湖区. */
@Implements(Geocoder::class)
class AreaGeocoder {
    /**
     * Robolectric runs this in place of Geocoder.getFromLocation for any coordinates and ignores
     * max. The single address's subLocality is the name the lookup query and the prompt text are
     * checked for.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> =
        listOf(Address(Locale.CHINA).apply { adminArea = "浙江省"; locality = "杭州市"; subLocality = "西湖区" })
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AreaGeocoder::class])
class UserPrefectureTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The second test writes areaLookup.json into this directory and relies on the server
     * answering from it.
     */
    private val data = serverDataCopy()
    private val server = ApiServer(data).start()
    /**
     * Stays null until a test builds the home page, so close must handle a test that never did.
     */
    private var controller: ActivityController<HomeActivity>? = null
    private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    /** The shipped config with its hosts on the stand-in server, location granted and a fix in 西湖区. */
    @Before
    fun setUp() {
        // Every configured host that points at localhost is rewritten to server.url. The file is
        // read as a JSON map of string keys to string values.
        val configs = File("src/main/assets/configs").readText().replace("http://localhost:8808", server.url)
        @Suppress("UNCHECKED_CAST")
        ConfigCenter.storeConfigMap(GsonUtil.fromJson(configs, Map::class.java) as Map<String, String>)
        shadowOf(app).grantPermissions(*permissions)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The time is set to a non-zero value along with the coordinates, so the fix is a complete
        // location.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.1; time = 1 })
    }

    @After
    fun close() {
        // The safe calls skip teardown when no activity was built; pause, stop and destroy follow
        // the lifecycle order.
        controller?.pause()?.stop()?.destroy()
        server.stop()
        // Sets the stored location-permission record back to 0, so the next test starts a new
        // asking cycle.
        DataRepository.save(Request("sp_get_location_permission_record", storeValue = 0L))
        // The cached location in the private field of the ec.LocationManager object is cleared
        // through reflection, so the next test has to locate again.
        ec.LocationManager::class.java.getDeclaredField("location").apply { isAccessible = true }.set(ec.LocationManager, null)
        loadShippedConfig()
    }

    /** Starts the home page (once) and runs the main loop until done, 10 s at most. */
    private fun startHome(done: () -> Boolean = { ShadowDialog.getLatestDialog()?.isShowing == true }) {
        // Only the first call builds the activity; later calls just keep pumping the loop for the
        // existing one.
        if (controller == null) controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The default condition waits for any dialog to show; awaitMain gives up after 10 s.
        awaitMain(done = done)
    }

    @Test
    fun theHomePageOffersTheZoneOfTheLocatedArea() {
        startHome()
        // single fails if the lookup was sent zero times or more than once.
        val lookup = server.requests.single { it.contains("/areaLookup") }
        // The query is URL-encoded, so it is decoded before looking for the district name that
        // AreaGeocoder supplied.
        assertTrue(lookup, URLDecoder.decode(lookup, "UTF-8").contains("?from=app&area=西湖区"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("检测到你在西湖区，是否进入西湖区专区", dialog.findViewById<TextView>(R.id.tv_location_msg)!!.text.toString())
        dialog.findViewById<TextView>(R.id.tv_location_true)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming starts an activity whose url extra is the area page on this server, and the
        // dialog closes.
        assertEquals("${server.url}/area.html", shadowOf(app).nextStartedActivity.getStringExtra("url"))
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun anAreaWithoutAZoneShowsNoPrompt() {
        // An empty url in the lookup reply means the area has no zone.
        File(data, "areaLookup.json").writeText("""{"url": ""}""")
        // Waits only until the request reaches the server. The sleep and idle that follow let the
        // reply be handled before checking that no dialog appeared.
        startHome { server.requests.any { it.contains("/areaLookup") } }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, server.requests.count { it.contains("/areaLookup") })
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    /** Without permission the app asks (its prompt, then the system) once a cycle; a grant goes on to the lookup. */
    @Test
    fun withoutPermissionTheAppAsksOncePerCycle() {
        Utils.init(app) // blankj keeps the first test's application otherwise
        shadowOf(app).denyPermissions(*permissions)
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The permission request runs in UtilsTransActivity, started by intent. The activity is
        // built from that intent and given its translucent theme before setup, because setup
        // creates its window.
        val asking = Robolectric.buildActivity(UtilsTransActivity::class.java, shadowOf(app).nextStartedActivity)
            .apply { get().setTheme(com.blankj.utilcode.R.style.ActivityTranslucent) }.setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(asking).lastRequestedPermission
        shadowOf(app).grantPermissions(*permissions)
        // PERMISSION_GRANTED is 0, so an IntArray of zeros reports every requested permission as
        // granted.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        startHome()
        assertEquals("检测到你在西湖区，是否进入西湖区专区", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_location_msg)!!.text.toString())
        // Destroying the page ends the cycle; permission is then denied again for a fresh start.
        controller!!.pause().stop().destroy()
        shadowOf(app).denyPermissions(*permissions)
        // nextStartedActivity removes each intent as it returns it, so this loop empties the queue
        // before the new page is built.
        while (shadowOf(app).nextStartedActivity != null) continue
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing started means the second page did not ask again in the same cycle.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
