/*
 * Plain data holders for login, payment, device and sharing requests and replies, filled and read
 * by code that uses these classes. ShareModel's underscored setters map keys onto its properties,
 * and ShareRequest turns its fields into maps for sending.
 */
package com.zenbefen.android.lib_architecture.model

import android.graphics.Bitmap
import app.share.ShareContentType
import app.share.ShareType

/** A platform login started under the event code (the callback key). */
class AccountLoginRequest(val eventCode: String)

/** A platform's authorisation reply: errCode 0 is success. */
class IAccountAuthResp(var errCode: Int = 0, var code: String? = null)

/** The login reply sent to Flutter as JSON. */
class LoginResult(var loginState: String? = null, var message: String? = null, var userInfo: UserInfo? = null)

class UserInfo(var code: String? = null, var accessToken: String? = null)

/** A payment: the request id (callback key) and the channel's order data. */
class PayRequest(val id: String, val data: String)

class DeviceInfo(val sdkInt: String)

class ShareModel {
    var contentType: ShareContentType? = null
    var title: String? = null
    var description: String? = null
    var shareUrl: String? = null
    var shareImageURL: String? = null
    var shareType: ShareType? = null
    var brand: String? = null
    var thumbData: Bitmap? = null
    var shareImage: Bitmap? = null
    var shareImageAbsPath: String? = null

    /**
     * The underscored setters let callers fill the model from keys such as share_title.
     * setShare_type parses its string through ShareType.parse instead of storing it.
     */
    fun setShare_title(value: String?) { title = value }
    fun setShare_desc(value: String?) { description = value }
    fun setShare_link_url(value: String?) { shareUrl = value }
    fun setShare_image_url(value: String?) { shareImageURL = value }
    fun setShare_type(value: String?) { shareType = ShareType.parse(value) }
}

/** Share arguments of a route or a web page. */
class ShareRequest(
    val title: String = "",
    val shortUrl: String = "",
    val logo: String = "",
    val summary: String = "",
    val posters: List<String>? = null
) {
    /**
     * All four keys are always present, with empty strings when unset.
     */
    fun toMapWithoutPosters(): Map<String, String> =
        mapOf("title" to title, "shortUrl" to shortUrl, "logo" to logo, "summary" to summary)

    /**
     * The + builds a new map; a null posters becomes an empty list, so the posters key is always
     * there.
     */
    fun toMap(): Map<String, Any> = toMapWithoutPosters() + ("posters" to (posters ?: emptyList()))
}
