/*
 * Holds a service URL with a user name and password, plus a short access key derived from the user
 * name.
 */
package app.backend

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.nio.charset.StandardCharsets

class ServerCredentials(@SerializedName("service" ) @Expose(serialize = false) val serviceUrl: String) {

    @SerializedName("user" ) var user = ""
        private set
    @SerializedName("password" ) var password = ""
        private set

    constructor(serviceUrl: String, user: String, password: String): this(serviceUrl) {
        this.user = user
        this.password = password
    }

    /**
     * Starts at 5381 and, for each signed UTF-8 byte, multiplies by 33 and adds the byte, wrapping
     * on overflow. For example, "A" gives 5381*33+65 = 177638.
     */
    fun computeUserHash(): Long {
        var result = 5381L
        for (element in user.toByteArray(StandardCharsets.UTF_8)) {
            result = element + ((result shl 5) + result)
        }
        return result
    }

    /**
     * Upper-case base 36 of the hash, e.g. 177638 becomes "3T2E". Null only when the hash is
     * exactly 0.
     */
    val accessKey: String?
        get() {
            val result = computeUserHash()
            return if (result != 0L) {
                result.toString(36).uppercase()
            } else {
                null
            }
        }

}
