/*
 * Lists the ways a request can be sent, with a lenient lookup from config strings.
 */
package network

/** How a Request goes out; DOWNLOAD writes the body to ResponseSpec's savePath/saveName. */
enum class RequestType {
    /**
     * fromName ignores case, so "post_json" matches POST_JSON; a null or unknown name falls back
     * to GET.
     */
    GET, POST, POST_JSON, DOWNLOAD, POST_MULTIPART, DELETE;

    companion object {
        /** Config method names ("get", "POST", "post_json" …); anything else is GET. */
        fun fromName(name: String?): RequestType =
            entries.firstOrNull { it.name.equals(name, true) } ?: GET
    }
}
