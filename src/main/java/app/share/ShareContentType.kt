/*
 * parse ignores case, so "image" gives Image, and null or "pdf" gives Web.
 */
package app.share

/**
 * 分享内容类型；未知的名称按网页处理
 */
enum class ShareContentType {
    Web, Text, Image, Video, Music;

    companion object {
        fun parse(name: String?): ShareContentType = values().firstOrNull { it.name.equals(name, true) } ?: Web
    }
}
