/*
 * Fetches every document row through the backend session into a private list that starts empty;
 * initialization and reset only clear the busy flag.
 */
package app.tasks

import android.content.Context
import app.activity.BackendTask
import app.backend.ServerCredentials
import app.sync.api.BackendSession
import app.sync.api.fetchAllDocs
import couchdb.model.DocumentRow

/**
 * Fetches all currently stored documents.
 */
class BackendSyncTask : BackendTask(
    "internalListAllDocuments"
) {

    private var documents: List<DocumentRow>

    init {
        initialize()
        documents = emptyList()
    }

    private fun initialize() {
        setBusy(false)
    }

    override suspend fun execute(context: Context, session: BackendSession, credentials: ServerCredentials) {
        // Missing rows in the response become an empty list, so documents never holds null.
        documents =
            session.fetchAllDocs().rows ?: emptyList()
    }

    /**
     * Fetched documents survive a reset; only the busy flag is cleared again.
     */
    override fun reset() {
        super.reset()
        initialize()
    }

}
