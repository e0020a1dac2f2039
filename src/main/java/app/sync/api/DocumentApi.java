/*
 * Declares the Retrofit HTTP calls for reading, listing and writing documents and their
 * attachments, each path resolved relative to the Retrofit base URL. Ids, revisions and attachment
 * names are marked encoded, so callers must percent-encode them themselves.
 */
package app.sync.api;

import couchdb.model.Document;
import couchdb.model.DocumentListResult;
import couchdb.model.DocumentResponse;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface DocumentApi {

    @DELETE("{id}")
    Call<DocumentResponse> deleteDocument(
            @Path(value = "id", encoded = true) String id,
            @Query(value = "rev", encoded = true) String rev
    );

    @PUT("{id}")
    Call<DocumentResponse> putDocument(
            @Path(value = "id", encoded = true) String id,
            @Body Document document
    );

    /**
     * Retrofit leaves out query parameters whose value is null, so a null rev or flag adds nothing
     * to the URL.
     */
    @GET("{id}")
    Call<Document> getDocumentWithInfo(
            @Path(value = "id", encoded = true) String id,
            @Query(value = "rev", encoded = true) String rev,
            @Query("att_encoding_info") Boolean attEncodingInfo,
            @Query("revs_info") Boolean revsInfo
    );

    /**
     * Posts to the base URL itself rather than to a document path, so the body carries the whole
     * document.
     */
    @POST("./")
    Call<DocumentResponse> postDocument(
            @Body Document document
    );

    @GET("_all_docs")
    Call<DocumentListResult> getAllDocs();

    /**
     * The raw bytes travel as the body with their Content-Type passed separately, and rev names
     * the document revision the attachment is written against.
     */
    @PUT("{id}/{attachment}")
    Call<DocumentResponse> putAttachment(
            @Header("Content-Type") String contentType,
            @Path(value = "id", encoded = true) String id,
            @Path(value = "attachment", encoded = true) String attachment,
            @Query(value = "rev", encoded = true) String rev,
            @Body RequestBody data
    );

}
