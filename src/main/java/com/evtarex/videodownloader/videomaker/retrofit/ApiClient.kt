/*
 * Declares the server's four POST endpoints and builds a Retrofit service for them with Gson
 * conversion. ApiClient caches that service and rebuilds it whenever baseUrl has changed. appBody
 * makes the JSON body that each endpoint takes.
 */
package com.evtarex.videodownloader.videomaker.retrofit

import android.os.Handler
import android.os.Looper
import com.evtarex.videodownloader.videomaker.config.Settings
import com.evtarex.videodownloader.videomaker.model.CategoryResponse
import com.evtarex.videodownloader.videomaker.model.TemplateResponse
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/** The template server's API. Each body names the app, and the category or tag asked for. */
interface ApiService {
    @POST("api/getAllCategory")
    fun getAllCategory(@Body body: JsonObject): Call<CategoryResponse>

    @POST("api/getTemplates")
    fun getTemplates(@Body body: JsonObject): Call<TemplateResponse>

    @POST("api/searchTemplates")
    fun searchTemplates(@Body body: JsonObject): Call<TemplateResponse>

    @POST("api/getSettings")
    fun getSettings(@Body body: JsonObject): Call<Settings>
}

object ApiClient {
    // The server_url setting; MyApplication sets it at start.
    lateinit var baseUrl: String

    private var service: ApiService? = null
    private var serviceUrl: String? = null

    /** Answers arrive on the main thread. */
    fun service(): ApiService {
        // Compares baseUrl with the URL the cached service was built for; the first call, when
        // serviceUrl is still null, always builds. Reading baseUrl before MyApplication sets it
        // throws.
        if (serviceUrl != baseUrl) {
            val main = Handler(Looper.getMainLooper())
            // Retrofit rejects a base URL without a trailing slash, so server_url must end in one.
            service = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { main.post(it) }.build().create(ApiService::class.java)
            serviceUrl = baseUrl
        }
        return service!!
    }

    /**
     * With no key the body holds only app, which is what getSettings sends; a key with a null
     * value is written as JSON null.
     */
    fun appBody(key: String? = null, value: String? = null) = JsonObject().apply {
        addProperty("app", "videomaker.slideshow.editor.photo.editor")
        if (key != null) addProperty(key, value)
    }
}
