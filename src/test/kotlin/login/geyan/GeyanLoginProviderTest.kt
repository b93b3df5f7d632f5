/*
 * Drives the Geyan one-click login through ShareSdkManager, registered as the app's config does,
 * and reads each answer from CallbackRegistry under the request's key. Without a carrier token the
 * request answers failure at once. With a token set on the GYManager instance, the request opens
 * GeyanLoginActivity, and clicking its root's second child answers success with that token. A
 * second test checks that a failed pre-login dismisses the loading dialog the provider showed.
 */
package login.geyan

import android.app.Activity
import android.view.ViewGroup
import app.callback.CallbackRegistry
import com.g.gysdk.GYManager
import com.zenbefen.android.comp_geyan.GeyanLoginActivity
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import ib.ShareSdkManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GeyanLoginProviderTest {
    @Test
    fun oneClickLoginReportsFailureThenSuccessWithAToken() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // What the config does for HGGeYan.
        ShareSdkManager.register("Geyan", mapOf("appId" to "id", "appKey" to "key"))
        // No token is set, so k1 is answered before this call returns and before any page opens;
        // value!! would throw otherwise.
        ShareSdkManager.request("Geyan", AccountLoginRequest("k1"))
        val failure = CallbackRegistry.get("k1", JSONObject::class.java).value!!
        assertEquals("failure", failure.getString("loginState"))

        // The finally block clears the token again so that other tests in this process start
        // without one.
        GYManager.getInstance().token = "carrier-token"
        try {
            ShareSdkManager.request("Geyan", AccountLoginRequest("k2"))
            // Robolectric records the started intent instead of launching it, so the page is built
            // by hand from that intent below.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(GeyanLoginActivity::class.java.name, intent.component?.className)
            // Building the page with the recorded intent hands it whatever extras the provider put
            // there.
            val page = Robolectric.buildActivity(GeyanLoginActivity::class.java, intent).setup().get()
            val root = page.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
            // The click on the root's second child is what answers k2, and it does so before the
            // next line reads the registry.
            root.getChildAt(1).performClick()
            val success = CallbackRegistry.get("k2", JSONObject::class.java).value!!
            assertEquals("success", success.getString("loginState"))
            assertEquals("carrier-token", success.getJSONObject("userInfo").getString("token"))
        } finally {
            GYManager.getInstance().token = null
        }
    }

    @Test
    fun aFailedPreLoginClosesTheLoadingDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShareSdkManager.register("Geyan", mapOf("appId" to "id", "appKey" to "key"))
        // The dialog is shown before the request, so only the failing pre-login, with no token
        // set, can be what closes it.
        GeyanLoginProvider.showLoading(activity)
        ShareSdkManager.request("Geyan", AccountLoginRequest("k3"))
        // The latest dialog is the one showLoading made, as nothing else in this test opens a
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
