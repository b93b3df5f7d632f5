/*
 * The share platforms and the packages they target. System has no package, so ShareManager uses
 * the chooser for it. parse ignores case and gives System for unknown or null names.
 */
package app.share

/**
 * 分享平台；未知的名称按系统分享处理
 */
enum class ShareType(val brand: String, val packageName: String?) {
    WeChat("wechat", "com.tencent.mm"),
    WeChatMoments("wechat", "com.tencent.mm"),
    QQ("qq", "com.tencent.mobileqq"),
    QZone("qq", "com.qzone"),
    Weibo("weibo", "com.sina.weibo"),
    System("system", null);

    companion object {
        fun parse(name: String?): ShareType = values().firstOrNull { it.name.equals(name, true) } ?: System

        fun brandOf(type: ShareType): String = type.brand
    }
}
