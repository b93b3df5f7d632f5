/*
 * Drives the account-related native methods through the Flutter native channel under Robolectric:
 * one-click carrier login, platform login for several sign-in types, phone dialing that needs a
 * permission, and the native scan page. Each test first builds a foreground activity, because the
 * handlers start pages or show dialogs from it. The test then inspects the started intents, or
 * parses the JSON string held as the first element of the reply list. Static state set for a test,
 * such as the carrier token or the auth code, is cleared in finally because it outlives the test.
 */
package app.flutter

import launch.interceptor.callNative
import launch.interceptor.awaitMain
import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.UtilsTransActivity
import com.g.gysdk.GYManager
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.comp_geyan.GeyanLoginActivity
import com.zenbefen.android.comp_scan.ScanActivity
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import ib.ShareSdkManager
import io.flutter.plugin.common.MethodCall
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import signin.AuthClient

/** One-click and platform login, phone call and native scan, called from Flutter. */
@RunWith(RobolectricTestRunner::class)
class FlutterAccountMethodsTest {
    /**
     * Robolectric gives each test a new Application, and strings and shadow state are read from
     * it.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun oneClickAuthRepliesTheFailureAndPlatformLoginTheSignedInUser() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // What the config does for HGGeYan; no carrier network yet.
        ShareSdkManager.register("Geyan", mapOf("appId" to "id", "appKey" to "key"))
        // With no carrier token yet, the reply is a failure loginState rather than an exception.
        val failure = JSONObject((callNative("oneClickAuth") as List<*>)[0] as String)
        assertEquals("failure", failure.getString("loginState"))

        // A carrier token lets the login succeed; the GYManager instance outlives this test, so
        // the finally block clears it.
        GYManager.getInstance().token = "carrier-token"
        try {
            var reply: Any? = null
            // The call is sent directly rather than through callNative because the reply only
            // arrives after the login page is clicked, and the callback keeps it.
            FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
                .send("flutter.io/native_channel_method", MethodCall("requestPlatformLogin", mapOf("loginType" to "geyan"))) { reply = it }
            // The handler answers by starting the login page from the foreground activity, not by
            // replying at once.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(GeyanLoginActivity::class.java.name, intent.component?.className)
            val page = Robolectric.buildActivity(GeyanLoginActivity::class.java, intent).setup().get()
            (page.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val user = JSONObject((reply as List<*>)[0] as String)
            assertEquals("success", user.getString("loginState"))
            assertEquals("carrier-token", user.getJSONObject("userInfo").getString("token"))
        } finally {
            GYManager.getInstance().token = null
        }
    }

    @Test
    fun platformLoginRepliesTheRefusalOrThePlatformsAuthorisation() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        // Sends requestPlatformLogin for one loginType and parses the first element of the reply
        // list as JSON.
        val login = { type: String -> JSONObject((callNative("requestPlatformLogin", mapOf("loginType" to type)) as List<*>)[0] as String) }
        // Before any platform is registered, a WeChat login answers with the refused-authorisation
        // message.
        assertEquals(app.getString(R.string.hmas_user_refused_authorization), login("wechat").getString("message"))
        // What the config does for HGWeChat, HGQQSDK and HGWeiBoSDK; then the platform agrees.
        ShareSdkManager.register("WeChat", mapOf("appId" to "wx"))
        ShareSdkManager.register("QQ", mapOf("appId" to "qq"))
        ShareSdkManager.register("weibo", mapOf("appKey" to "wb"))
        // Setting AuthClient.code makes each registered platform authorise; it is shared static
        // state, so finally resets it.
        AuthClient.code = "auth"
        try {
            // The same code comes back under a key that depends on the platform: code for wechat
            // and accessToken for qq; for sina only the success state is checked.
            assertEquals("auth", login("wechat").getJSONObject("userInfo").getString("code"))
            assertEquals("auth", login("qq").getJSONObject("userInfo").getString("accessToken"))
            assertEquals("success", login("sina").getString("loginState"))
        } finally {
            AuthClient.code = null
        }
    }

    @Test
    fun callTelePhoneDialsOnceThePhonePermissionIsGranted() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // No reply comes within 100 ms, so callNative returns the none marker. The dial shows up
        // as an ACTION_DIAL intent with the tel: URI.
        assertEquals("none", callNative("callTelePhone", mapOf("phoneNumber" to "10086"), waitMs = 100))
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:10086"), dial.data)
    }

    @Test
    fun callTelePhoneDoesNotDialWhenThePermissionIsRefused() {
        // blankj keeps the first Application it saw; each test has its own.
        Utils.init(app)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        callNative("callTelePhone", mapOf("phoneNumber" to "10086"), waitMs = 100)
        // The permission request page may be started from the activity or from the application, so
        // both are checked.
        val request = Robolectric.buildActivity(UtilsTransActivity::class.java, shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity)
        // The translucent theme is set before setup so that the activity is created with it.
        request.get().setTheme(com.blankj.utilcode.R.style.ActivityTranslucent)
        request.setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The app shows its own tip dialog first, and pressing its negative button refuses.
        val tip = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.hmas_apply_call_permissions_tip), shadowOf(tip).message)
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the refusal, neither context has started a dial intent.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun goToNativeScanOpensTheScanPageWhoseResultOpensItsFlutterPage() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The call replies nothing within 100 ms; its effect is the started ScanActivity.
        assertEquals("none", callNative("goToNativeScan", waitMs = 100))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, intent.component?.className)
        val scan = Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()
        scan.onScanned("hmas://news/f_news_detail?id=1")
        val page = shadowOf(scan).nextStartedActivity
        assertEquals(HogeFlutterActivity::class.java.name, page.component?.className)
        assertEquals("f_news_detail", page.getStringExtra("url"))
    }
}
