package net.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts the app's API headers on every request. The app hands in their source
 * (ConfigCenter.buildRequestHeaders) when it starts.
 */
class RequestInterceptor : Interceptor {
    /**
     * The headers are read again on every request, and builder.header replaces any header of the
     * same name already on the request.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        headers().forEach { (name, value) -> builder.header(name, value) }
        return chain.proceed(builder.build())
    }

    companion object {
        /**
         * Until the app replaces it, this supplies no headers, so requests go out unchanged.
         */
        var headers: () -> Map<String, String> = { emptyMap() }
    }
}
