/*
 * Loads a text asset and fills a page's three placeholders. render first turns mark into a quoted
 * JS string with JSONObject.quote. Every value then has "</" rewritten as "<\/", so "a</script>b"
 * is inserted as "a<\/script>b".
 */
package template

import android.content.Context
import org.json.JSONObject

/** The news page template: an asset page whose script reads the article from three placeholders. */
object HtmlTemplate {
    /**
     * Reads the whole asset as text and closes the stream afterwards; a missing path throws from
     * assets.open.
     */
    fun readAsset(context: Context, path: String): String =
        context.assets.open(path).bufferedReader().use { it.readText() }

    /** Fills {{attachments}} and {{data}} with JSON and {{mark}} with a JS string. */
    fun render(html: String, attachments: String, data: String, mark: String): String =
        html.replace("{{attachments}}", script(attachments))
            .replace("{{data}}", script(data))
            .replace("{{mark}}", script(JSONObject.quote(mark)))

    // "</script>" inside the JSON would end the page's script early
    private fun script(json: String) = json.replace("</", "<\\/")
}
