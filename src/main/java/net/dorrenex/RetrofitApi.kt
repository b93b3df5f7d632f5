/*
 * A Retrofit interface whose every call takes a full url through @Url and emits the raw
 * ResponseBody as an RxJava Observable, leaving parsing to the caller. Each call carries either a
 * single token header or a whole header map.
 */
package net.dorrenex

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/** RequestClient's calls; every url is a full address. */
interface RetrofitApi {
    /**
     * Each query map entry is appended to the url as a query parameter.
     */
    @GET
    fun get(@Header("token") token: String, @Url url: String, @QueryMap params: Map<String, String>): Observable<ResponseBody>

    /**
     * FormUrlEncoded sends the field map as an x-www-form-urlencoded body.
     */
    @FormUrlEncoded
    @POST
    fun post(@Header("token") token: String, @Url url: String, @FieldMap params: Map<String, String>): Observable<ResponseBody>

    /**
     * The body goes out as given, so its media type comes from the RequestBody.
     */
    @POST
    fun postJson(@Header("token") token: String, @Url url: String, @Body body: RequestBody): Observable<ResponseBody>

    @POST
    fun postJsonWithHeaders(@HeaderMap headers: Map<String, String>, @Url url: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * Each string entry becomes its own form-data part, and the prepared parts (for example files)
     * are sent alongside them.
     */
    @Multipart
    @POST
    fun postMultipart(@HeaderMap headers: Map<String, String>, @Url url: String, @PartMap params: Map<String, String>,
                      @Part parts: List<MultipartBody.Part>): Observable<ResponseBody>

    @FormUrlEncoded
    @POST
    fun postWithHeaders(@HeaderMap headers: Map<String, String>, @Url url: String, @FieldMap params: Map<String, String>): Observable<ResponseBody>

    /**
     * Like get, the parameters go in the query string, since this DELETE has no body.
     */
    @DELETE
    fun delete(@Header("token") token: String, @Url url: String, @QueryMap params: Map<String, String>): Observable<ResponseBody>

    @Streaming
    @GET
    fun download(@Url url: String): Observable<ResponseBody>
}
