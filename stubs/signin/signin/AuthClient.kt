// Stand-in for the platform sign-in SDKs (WeChat, QQ, Weibo): no platform app here, so every sign-in is refused unless a test sets a code.
package signin

object AuthClient {
    /** Only a test sets this. */
    @JvmField
    var code: String? = null

    /** Asks the platform to authorise the app; its auth code, or null when refused. */
    fun authorize(platform: String, appId: String?): String? = if (appId != null) code else null
}
