/*
 * Wraps a Retrofit DocumentApi behind callback methods. Each method percent-encodes the ids it
 * puts in the URL and enqueues one call on the single api instance. The init block builds the
 * whole stack once. First comes a Gson with custom adapters for documents and revision rows, then
 * an OkHttp client that adds the Authorization header, and then Retrofit joined to both. Results
 * and failures reach the Callback passed to each method.
 */
package app.sync.api

import android.os.Handler
import android.os.Looper
import app.serialization.DocumentJsonAdapter
import app.serialization.RevisionDeserializer
import com.google.gson.GsonBuilder
import couchdb.model.Document
import couchdb.model.DocumentListResult
import couchdb.model.DocumentResponse
import couchdb.model.DocumentRow
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import okhttp3.Credentials
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Connection to one document database at [url] + [database], signed in with HTTP Basic
 * [user]:[password] on every call. Callbacks arrive on the main thread, as Retrofit does on Android.
 */
class BackendSession(url: String, database: String, private val user: String, private val password: String) {

    private val api: DocumentApi

    init {
        // Document bodies and all-docs rows are parsed by the registered adapters rather than by
        // Gson's field reflection. Dates use a pattern whose Z matches a numeric zone offset such
        // as +0100.
        val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .registerTypeAdapter(Document::class.java, DocumentJsonAdapter())
            .registerTypeAdapter(DocumentRow::class.java, RevisionDeserializer())
            .create()
        // The interceptor rebuilds every request with the header, so no call site sets it.
        // header() replaces any Authorization value already present.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", Credentials.basic(user, password)).build())
            }
            .build()
        val main = Handler(Looper.getMainLooper())
        api = Retrofit.Builder()
            .baseUrl(url + database)
            .client(client)
            .callbackExecutor { main.post(it) }
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(DocumentApi::class.java)
    }

    /** Ids such as "user:activity:date" are sent percent-encoded, so ':' is never read as a URL scheme. */
    private fun encode(id: String): String = URLEncoder.encode(id, StandardCharsets.UTF_8.name()).replace("+", "%20")

    fun deleteDocument(id: String, rev: String?, callback: Callback<DocumentResponse>) {
        api.deleteDocument(encode(id), rev).enqueue(callback)
    }

    fun getDocumentWithInfo(id: String, rev: String?, attEncodingInfo: Boolean, revsInfo: Boolean, callback: Callback<Document>) {
        api.getDocumentWithInfo(encode(id), rev, attEncodingInfo, revsInfo).enqueue(callback)
    }

    fun getAllDocs(callback: Callback<DocumentListResult>) {
        api.allDocs.enqueue(callback)
    }

    fun putDocumentFields(id: String, rev: String?, fields: Map<String, *>, callback: Callback<DocumentResponse>) {
        // Document requires a non-null revision, so a missing rev is sent as "". The id goes
        // encoded into the path but raw into the body.
        api.putDocument(encode(id), Document(id, rev ?: "", fields, null, null)).enqueue(callback)
    }

    fun putAttachment(id: String, rev: String?, attName: String, contentType: String, data: ByteArray, callback: Callback<DocumentResponse>) {
        // The attachment name is a path segment too, so it is encoded like the id. The same
        // contentType string serves as the header argument and as the body's media type.
        api.putAttachment(contentType, encode(id), encode(attName), rev, RequestBody.create(MediaType.parse(contentType), data)).enqueue(callback)
    }
}
