/*
 * Receives the HTTP result of a document write and completes a waiting coroutine with it. A 2xx
 * body and a parsed error body both go through processResult, which resumes with the response when
 * its ok flag is set and otherwise raises an IllegalStateException carrying the server's error and
 * reason. Failures, including parse errors, go to onFailure inherited from RetryCallback;
 * onRetriesExhausted logs the failure and resumes the coroutine with it.
 */
package app.sync.api;

import app.backend.RetryCallback;
import app.model.Logger;
import couchdb.model.DocumentResponse;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import logging.CrashlyticsLogger;
import okhttp3.ResponseBody;
import kotlin.Result;
import kotlin.ResultKt;
import retrofit2.Call;
import retrofit2.Response;
import kotlin.coroutines.Continuation;
import com.google.gson.Gson;

public final class UpdateResultCallback
        extends RetryCallback<DocumentResponse> {
    private final Continuation<DocumentResponse> continuation;
    private final String documentId;
    private final String revision;

    static {
        new Companion(null);
    }

    public UpdateResultCallback(Continuation<? super DocumentResponse> continuation, String documentId, String revision) {
        super(0, false, Logger.companion.getSecondaryLogger(), 3, null);
        Intrinsics.checkNotNullParameter(continuation, "continuation");
        Intrinsics.checkNotNullParameter(documentId, "documentId");
        this.continuation = (Continuation) continuation;
        this.documentId = documentId;
        // May be null; failure messages then read "revision: null", while a parsed error body
        // receives an empty string instead.
        this.revision = revision;
    }

    private final void processResult(Call<DocumentResponse> call, DocumentResponse result) {
        if (result.isOk()) {
            Continuation<DocumentResponse> target = this.continuation;
            Result.Companion companion = Result.Companion;
            target.resumeWith(result);
        } else {
            // A missing error or reason is shown as "-", e.g. error: "-", reason: "-".
            IllegalStateException illegalStateException = new IllegalStateException("Failed response processing for document: " + this.documentId + ", revision: " + this.revision + ", error: \"" + (result.getError() == null ? "-" : result.getError()) + "\", reason: \"" + (result.getReason() == null ? "-" : result.getReason()) + '\"');
            // Routing through onFailure rather than resuming directly lets a rejected write take
            // the same path as a transport error.
            this.onFailure(call, illegalStateException);
        }
    }

    @Override
    public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
        DocumentResponse documentResponse;
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // true only for a 2xx status code.
        boolean successful = response.isSuccessful();
        try {
            if (successful) {
                DocumentResponse body = response.body();
                // A 2xx response with no body throws here and is caught below, becoming an
                // onFailure call.
                Intrinsics.checkNotNull(body);
                Intrinsics.checkNotNullExpressionValue(body, "response.body()!!");
                this.processResult(call, body);
            } else {
                // Error responses carry the document result in the error body
                ResponseBody responseBody = response.errorBody();
                // string() consumes the error body; Gson returns null for a null string, which the
                // following check turns into a failure that includes the HTTP status.
                documentResponse = new Gson().fromJson(responseBody == null ? null : responseBody.string(), DocumentResponse.class);
                if (documentResponse == null) {
                    this.onFailure(call, new IllegalStateException("Missing error content to parse for document: " + this.documentId + ", rev: " + this.revision + ", http status: " + response.code()));
                } else {
                    // The parsed error body is given this callback's id and revision, null
                    // revision becoming "", before its ok flag is checked.
                    documentResponse = documentResponse.copyWith(this.documentId, this.revision == null ? "" : this.revision);
                    this.processResult(call, documentResponse);
                }
            }
        } catch (Throwable t) {
            // Exceptions from reading or parsing the error body and from the null check all end
            // here as failures.
            this.onFailure(call, t);
        }
    }

    @Override
    public void onRetriesExhausted(Call<DocumentResponse> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        // Logs under the "UpdateResultCallback" tag with the id and revision before failing the
        // coroutine.
        CrashlyticsLogger.Companion.logError("UpdateResultCallback", "Failed backend sync for document: " + this.documentId + ", revision: " + this.revision, t);
        Continuation<DocumentResponse> target = this.continuation;
        Result.Companion companion = Result.Companion;
        // Resumes with a failure, so the suspended caller throws t.
        target.resumeWith(ResultKt.createFailure(t));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
