/*
 * Suspending bridges from BackendSession to the DocumentApiKt functions. Each one hands the raw
 * continuation to its function as the last argument. By the language's rules, that function must
 * either return the result at once or return COROUTINE_SUSPENDED and resume the continuation
 * later. Because the continuation is uninterecepted, the caller continues on whatever thread
 * resumes it.
 */
package app.sync.api

import couchdb.model.Document
import couchdb.model.DocumentListResult
import couchdb.model.DocumentResponse
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// Suspending forms of the DocumentApiKt calls, as the tasks call them.

suspend fun BackendSession.fetchRevisionInfo(name: String, revision: String? = null): Document =
    suspendCoroutineUninterceptedOrReturn { DocumentApiKt.fetchRevisionInfo(this, name, revision, false, false, it) }

/**
 * These extensions share names with BackendSession's callback members but take no Callback, so a
 * call without one resolves here.
 */
suspend fun BackendSession.deleteDocument(name: String, revision: String): DocumentResponse =
    suspendCoroutineUninterceptedOrReturn { DocumentApiKt.deleteDocument(this, name, revision, it) }

suspend fun BackendSession.fetchAllDocs(): DocumentListResult =
    suspendCoroutineUninterceptedOrReturn { DocumentApiKt.fetchAllDocs(this, it) }

suspend fun BackendSession.putDocumentFields(name: String, revision: String?, fields: Map<String, *>): DocumentResponse =
    suspendCoroutineUninterceptedOrReturn { DocumentApiKt.putDocumentFields(this, name, revision, fields, it) }

suspend fun BackendSession.putAttachment(name: String, revision: String, imageKey: String, mimeType: String, payload: ByteArray): DocumentResponse =
    suspendCoroutineUninterceptedOrReturn { DocumentApiKt.putAttachment(this, name, revision, imageKey, mimeType, payload, it) }
