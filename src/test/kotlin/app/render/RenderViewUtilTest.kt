/*
 * Checks RenderViewUtil on a HogeWebView that carries custom arguments. showRenderView puts an
 * image view on the inner web view, with its JSON top scaled by web.scale. createRenderView picks
 * a view class by type, returns null for an unknown type and gives back the view already shown
 * under the same name.
 */
package app.render

import android.app.Activity
import android.view.View
import android.widget.AbsoluteLayout
import android.widget.RelativeLayout
import com.zenbefen.android.comp_webview.view.HogeWebImageView
import com.zenbefen.android.hoowebsdk.webview.framework.external.HogeWebView
import com.zenbefen.android.lib_hogeview.model.RenderBeanItem
import com.zenbefen.android.lib_hogeview.view.audio.progressview.BaseAudioView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RenderViewUtilTest {
    @Test
    fun eachTypeGetsItsViewOnceOverThePage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val web = HogeWebView(activity)
        val data = """{"v":{"video_url":"https://h/v.m3u8","title":"V"},"i":{"host":"https://h/","filepath":"p/","filename":"f.jpg"},"a":{"video_url":"https://h/a.mp3","title":"A"}}"""
        // Items are looked up in these arguments by name, such as "i" for the image.
        web.setCustomArguments(data)

        RenderViewUtil.showRenderView(web, JSONObject("""{"name":"i","type":"image","left":10,"top":20,"width":100,"height":50}"""))
        val image = web.getRenderView("i") as HogeWebImageView
        assertSame(web.iWebView, image.parent)
        val params = image.layoutParams as AbsoluteLayout.LayoutParams
        // For example, top 20 at a scale of 1.5 gives y 30, truncated by toInt.
        assertEquals((20 * web.scale).toInt(), params.y)

        // Every call passes the same arguments, so only the name and type differ between cases.
        val item = { name: String, type: String -> RenderViewUtil.createRenderView(web, RenderBeanItem(name, type), JSONObject(data), 0, "[]", 100, 50) }
        assertTrue(item("v", "video") is RelativeLayout)
        assertTrue(item("a", "audio") is BaseAudioView)
        assertNull(item("x", "other"))
        // The same instance comes back for "i", so a name keeps a single view over the page.
        assertSame(image, item("i", "image") as View)
    }
}
