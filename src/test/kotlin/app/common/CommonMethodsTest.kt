/*
 * Drives the native side of the Flutter method channel and the CommonMethods helpers under
 * Robolectric, then checks what they leave behind: a share chooser, a calendar row, a location
 * JSON, a saved image, a video-capture reply and the in-app update flow. Channel calls go through
 * call, which sends a MethodCall as the Dart side would and pumps the main looper until a reply
 * comes. DeviceStore is registered under the calendar or media authority, so inserts can be read
 * back from its rows. Tests that need permissions grant them on the shadow application before
 * calling.
 */
package app.common

import launch.interceptor.awaitMain
import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.CalendarContract
import android.provider.MediaStore
import java.io.File
import android.view.View
import app.report.DataRepository
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import launch.interceptor.serverDataCopy
import net.rentarex.Request
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowAlertDialog
import android.app.AlertDialog
import android.provider.Settings
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import server.ApiServer
import app.storage.BitmapUtils
import android.location.Location
import android.location.LocationManager
import org.json.JSONObject
import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import com.luck.picture.lib.entity.LocalMedia
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** The device's calendar and media store: rows kept by table, files in a temp dir. */
class DeviceStore : ContentProvider() {
    /**
     * Every insert in call order, as the URI path (the table, such as /events) paired with a copy
     * of its values; an id is the 1-based position in this list.
     */
    val rows = ArrayList<Pair<String, ContentValues>>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(uri.path!! to ContentValues(values))
        // The id is the list size after adding, so the first insert gets id 1 and the second id 2;
        // query reports the same numbering.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    /**
     * Returns a single _id column holding the 1-based ids of rows whose path matches the URI; when
     * selection args are given, only rows whose title equals the first arg count. Projection,
     * selection text and sort order are ignored.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_id")).apply { rows.forEachIndexed { i, r -> if (r.first == uri.path && (a == null || r.second.getAsString("title") == a[0])) addRow(arrayOf(i + 1L)) } }
    /**
     * Every open, whatever the URI or mode, gets a fresh empty temp PNG opened read-write, so a
     * writer always has a file to write into.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("img", ".png"), ParcelFileDescriptor.MODE_READ_WRITE)
    override fun getType(uri: Uri) = null
    /**
     * Delete and update change nothing and report zero rows.
     */
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class CommonMethodsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Creates a DeviceStore and attaches it under the authority, so the content resolver routes
     * that authority's URIs to it; the instance is returned so its rows can be read.
     */
    private fun store(authority: String) =
        Robolectric.buildContentProvider(DeviceStore::class.java).create(ProviderInfo().also { it.authority = authority }).get()

    /**
     * The reply starts as the marker "none", so any real reply, even null, ends the wait. The loop
     * idles the main looper every 10 ms for up to 5 seconds, because handlers answer on the main
     * thread; if nothing comes in time the marker itself is returned.
     */
    private fun call(method: String, args: Any? = null): Any? {
        var reply: Any? = "none"
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
            .send("flutter.io/native_channel_method", MethodCall(method, args)) { reply = it }
        val end = System.currentTimeMillis() + 5_000
        while (reply == "none" && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return reply
    }

    @Test
    fun requestShareToFillsTheShareModel() {
        // The chooser is started from this activity and read back from its shadow.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val reply = call("requestShareTo", mapOf("title" to "T", "brief" to "D", "link" to "http://l", "shareImageURL" to "http://i.png"))
        assertTrue((reply as List<*>)[0].toString().contains("success"))
        // The started intent is a chooser; the share intent itself is wrapped in its EXTRA_INTENT.
        val sent = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Title, brief and link are joined by newlines in that order; the image URL is not part of
        // the text.
        assertEquals("T\nD\nhttp://l", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun getLiveOrderWritesACalendarEventOnlyWithPermission() {
        Robolectric.buildActivity(Activity::class.java).setup()
        val args = mapOf("title" to "Live", "subTitle" to "s", "start_time" to "1700000000", "end_time" to "1700003600", "operate" to "1")
        // With no calendar permission granted, the reply is status false.
        assertEquals(listOf("{\"status\":false}"), call("getLiveOrder", args))
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // The store is registered only after the grant, so the write below lands in it.
        val calendar = store(CalendarContract.AUTHORITY)
        assertEquals(listOf("{\"status\":true}"), call("getLiveOrder", args + ("operate" to "0")))
        // Exactly one row went to the events table, and it carries the title from the arguments.
        assertEquals("Live", calendar.rows.single { it.first == "/events" }.second.getAsString("title"))
    }

    @Test
    fun getLocationInfoRepliesWithTheLocationJson() {
        Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // One simulated GPS fix; the reply's latitude and longitude must match it.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.5; longitude = 120.25; time = 1 })
        // The reply is a list whose first element is the location JSON string.
        val json = JSONObject((call("getLocationInfo") as List<*>)[0] as String)
        assertEquals(30.5, json.getDouble("latitude"), 0.0)
        assertEquals(120.25, json.getDouble("longitude"), 0.0)
    }

    @Test
    fun saveImageSavesABase64ImageAndRefusesEmptyInput() {
        val out = ByteArrayOutputStream()
        // A 4×4 PNG, Base64-encoded without line breaks, becomes the url field of the JSON
        // argument.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        val results = ArrayList<Boolean>()
        // The first media insert gets id 1 from DeviceStore, which is the URI whose output stream
        // is captured below.
        store(MediaStore.AUTHORITY)
        val saved = ByteArrayOutputStream()
        // Opening images/media/1 for writing now hands back saved, so the written byte count can
        // be checked.
        shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)
        CommonMethods.saveImage("{\"url\":\"${Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)}\"}", app) { results.add(it) }
        CommonMethods.saveImage("", app) { results.add(it) }
        // Callbacks posted to the main thread run here, before the results are compared; the
        // expected order is the Base64 save first, then the empty input's false.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), results)
        assertTrue(saved.size() > 0)
    }

    /**
     * Collects every value the listener resumes the continuation with; a plain Continuation runs
     * its lambda on each resume, so single() in a test checks for exactly one reply.
     */
    private fun capture(media: ArrayList<LocalMedia>?) = ArrayList<String>().also { got ->
        CommonMethods.videoCaptureListener(Continuation(EmptyCoroutineContext) { got.add(it.getOrThrow()) }).onResult(media)
    }

    @Test
    fun videoCaptureOfTwoVideosRepliesOnceWithBoth() {
        // Two videos give one reply: a JSON array with two entries.
        assertEquals(2, org.json.JSONArray(capture(arrayListOf(LocalMedia(size = 1), LocalMedia(size = 2))).single()).length())
    }

    @Test
    fun videoCaptureOfNoVideoRepliesEmpty() {
        // A null result resumes once with an empty string.
        assertEquals(listOf(""), capture(null))
    }

    @Test
    fun checkVersionUpdateShowsTheDialogAndInstallsTheDownloadedApk() {
        // The ApiServer serves files from this directory, so the files written below are what its
        // endpoints return.
        val data = serverDataCopy()
        val server = ApiServer(data).start()
        try {
            File(data, "app.apk").writeBytes(ByteArray(2048) { it.toByte() })
            // A forced in-app update whose download URL points at this server's app.apk.
            File(data, "appCheck.json").writeText("""{"error_code":200,"result":{"is_update":"1","upgrade_mode":"force","download_url":"${server.url}/app.apk","inner_update":true}}""")
            val dir = File(app.filesDir, "RemoteConfigs/base").apply { mkdirs() }
            // The shipped configs with their base URL swapped for this server's, so the version
            // check reaches it.
            File(dir, "configs").writeText(File("src/main/assets/configs").readText().replace("http://localhost:8808", server.url))
            DataRepository.save(Request("current_config_path", storeValue = dir.path))
            @Suppress("DEPRECATION")
            DataRepository.save(Request("version_code", storeValue = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()))
            // Reads the configs just written, so it must come after both saves.
            ConfigCenter.initConfigs()
            val activity = Robolectric.buildActivity(BaseMvvmActivity::class.java).setup().get()
            call("checkVersionUpdate")
            awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
            // Confirming the update dialog starts the download.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm)!!.performClick()
            // Without the install permission: the settings page, then its result installs.
            awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            // The install permission is not granted yet; the prompt's positive button opens the
            // settings page.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val settings = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
            // The grant is set before the settings result arrives, and that result triggers the
            // install.
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
            var started: Intent? = null
            awaitMain { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
            assertEquals(Intent.ACTION_VIEW, started!!.action)
            // The install is a VIEW intent typed with the APK MIME type.
            assertEquals("application/vnd.android.package-archive", started!!.type)
        } finally {
            // Stopped in finally, so a failed assertion doesn't leave the server running.
            server.stop()
        }
    }
}
