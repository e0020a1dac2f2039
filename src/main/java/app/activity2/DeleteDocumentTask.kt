/*
 * Deletes the remote document whose key is built from the stored name, the credentials and the
 * activity date. It first fetches the document's current revision and records it. It sends the
 * delete only when that revision is non-empty, then keeps the revision returned by the delete. It
 * sends no parameters, and the request it builds is the task itself.
 */
package app.activity2

import android.content.Context
import app.activity.ActivityRecord
import app.backend.ServerCredentials
import app.model.CalendarDate
import app.sync.api.BackendSession
import app.sync.api.deleteDocument
import app.sync.api.fetchRevisionInfo
import com.google.gson.annotations.SerializedName

class DeleteDocumentTask(
  activityToDelete: String,
  activityDate: CalendarDate?
) : ActivityRecord("deleteDocumentTask", activityDate) {

  /**
   * The name to delete, serialized as "name_to_delete" and combined with the credentials and the
   * date to form the document key.
   */
  @field:SerializedName("name_to_delete")
  val nameToDelete: String = activityToDelete

  override suspend fun execute(context: Context, session: BackendSession, access: ServerCredentials) {
    val documentName = ActivityRecord.buildKey(nameToDelete, access, activityDate)
    val status = session.fetchRevisionInfo(
      name = documentName
    )
    revision = status.revision
    // An empty revision skips the delete, and the empty revision stays recorded.
    if (status.revision.isNotEmpty()) {
      val deleted = session.deleteDocument(
        name = documentName,
        revision = status.revision
      )
      revision = deleted.revision
    }
  }

  override fun buildRequest(): DeleteDocumentTask {
    return this
  }

  override fun buildParams(context: Context, access: ServerCredentials): Map<String, Any> {
    return emptyMap()
  }
}
