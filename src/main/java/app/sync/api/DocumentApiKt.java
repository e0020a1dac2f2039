/*
 * Turns the callback-based BackendSession calls into Kotlin suspend functions. Each method wraps
 * the caller's continuation in a SafeContinuation, starts the request with a callback that resumes
 * it, then returns the result if the callback already ran or the suspension marker otherwise. The
 * three writes share UpdateResultCallback, which turns a response without the ok flag into a
 * failure; the two reads use inline callbacks that resume at once. A single-document read with no
 * body still succeeds, while the listing fails.
 */
package app.sync.api;

import couchdb.model.Document;
import couchdb.model.DocumentListResult;
import couchdb.model.DocumentResponse;
import kotlin.jvm.internal.Intrinsics;
import java.util.Map;
import kotlin.Result;
import kotlin.ResultKt;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

public final class DocumentApiKt {

    public static final Object deleteDocument(
            BackendSession session,
            String id,
            String revision,
            Continuation<? super DocumentResponse> continuation) {
        // Intercepting sends the resumption through the caller's dispatcher, and SafeContinuation
        // rejects a second resume, so each callback must complete it once.
        SafeContinuation resultSink = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        Continuation continuation2 = (Continuation) resultSink;
        // The id and revision go to the callback only for its error messages and to fill in a
        // parsed error body.
        session.deleteDocument(id, revision, new UpdateResultCallback(continuation2, id, revision));
        // getOrThrow returns the value if the callback has already resumed, throws its exception
        // on failure, or returns COROUTINE_SUSPENDED, telling the caller to suspend until the
        // callback fires.
        Object result = resultSink.getOrThrow();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            // Notifies the coroutine debug probes only; the returned value is unaffected.
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    public static final Object fetchRevisionInfo(
            BackendSession session,
            String id,
            String revision,
            boolean attachmentEncodingInfo,
            boolean revisionsInfo,
            Continuation<? super Document> continuation
    ) {
        SafeContinuation resultSink = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        Continuation continuation2 = (Continuation) resultSink;
        session.getDocumentWithInfo(id, revision, attachmentEncodingInfo, revisionsInfo, new Callback<Document>() {

            @Override
            public void onResponse(Call<Document> call, Response<Document> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                Continuation target = continuation2;
                // A missing body resolves to an empty document with the requested id
                Object body = response.body() != null ? response.body() : new Document(id, "", null, null, null, 28, null);
                Intrinsics.checkNotNull(body);
                Result.Companion companion2 = Result.Companion;
                // A successful Result holds the raw value, so passing the body directly resumes
                // the caller with it.
                target.resumeWith(body);
            }

            @Override
            public void onFailure(Call<Document> call, Throwable t) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(t, "t");
                Continuation target = continuation2;
                Result.Companion companion2 = Result.Companion;
                // Transport errors resume with a failure, so the suspended caller rethrows t.
                target.resumeWith(ResultKt.createFailure(t));
            }
        });
        Object result = resultSink.getOrThrow();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    // Applies the default arguments selected by the bit mask
    public static Object fetchRevisionInfo(
            BackendSession session,
            String id,
            String revision,
            boolean attachmentEncodingInfo,
            boolean revisionsInfo,
            Continuation continuation,
            int defaultsMask,
            Object marker) {
        // Each bit restores one default: for example a mask of 14 (2 + 4 + 8) fetches with no
        // revision and both info flags off, while id has no bit and is always passed through.
        if ((defaultsMask & 2) != 0) {
            revision = null;
        }
        if ((defaultsMask & 4) != 0) {
            attachmentEncodingInfo = false;
        }
        if ((defaultsMask & 8) != 0) {
            revisionsInfo = false;
        }
        return DocumentApiKt.fetchRevisionInfo(session, id, revision, attachmentEncodingInfo, revisionsInfo, continuation);
    }

    /**
     * Resumes with the parsed list. A null body fails the continuation with an
     * IllegalStateException.
     */
    public static final Object fetchAllDocs(
            BackendSession session,
            Continuation<? super DocumentListResult> continuation
    ) {
        SafeContinuation resultSink = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        Continuation continuation2 = (Continuation) resultSink;
        session.getAllDocs(new Callback<DocumentListResult>() {

            @Override
            public void onResponse(Call<DocumentListResult> call, Response<DocumentListResult> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                Continuation target = continuation2;
                DocumentListResult body = response.body();
                if (body == null) {
                    // Retrofit gives no body for a non-2xx status, so such a response fails here
                    // with, for example, "Empty response body, HTTP 404".
                    target.resumeWith(ResultKt.createFailure(new IllegalStateException("Empty response body, HTTP " + response.code())));
                    return;
                }
                Result.Companion companion2 = Result.Companion;
                target.resumeWith(body);
            }

            @Override
            public void onFailure(Call<DocumentListResult> call, Throwable t) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(t, "t");
                Continuation target = continuation2;
                Result.Companion companion2 = Result.Companion;
                target.resumeWith(ResultKt.createFailure(t));
            }
        });
        Object result = resultSink.getOrThrow();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    public static final Object putDocumentFields(
            BackendSession session,
            String id,
            String revision,
            Map<String, ?> fields,
            Continuation<? super DocumentResponse> continuation
    ) {
        SafeContinuation resultSink = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        Continuation continuation2 = (Continuation) resultSink;
        // The map is passed to the session as given; its entries are the fields written into the
        // document at this id and revision.
        session.putDocumentFields(id, revision, fields, new UpdateResultCallback(continuation2, id, revision));
        Object result = resultSink.getOrThrow();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    public static final Object putAttachment(
            BackendSession session,
            String id,
            String revision,
            String attachmentId,
            String contentType,
            byte[] content,
            Continuation<? super DocumentResponse> continuation
    ) {
        SafeContinuation resultSink = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        Continuation continuation2 = (Continuation) resultSink;
        // The content bytes are handed to the session unchanged along with their content type.
        session.putAttachment(id, revision, attachmentId, contentType, content, new UpdateResultCallback(continuation2, id, revision));
        Object result = resultSink.getOrThrow();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }
}
