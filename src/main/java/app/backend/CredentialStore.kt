/*
 * Keeps per-server login credentials in the default shared preferences, with the user name and
 * password encrypted by the app's secure storage and then Base64 encoded. Each public call first
 * reloads every entry from preferences into a shared cache array. Storing encrypts the new entry
 * and puts it at index 0. It then keeps every other entry whose service URL differs, rewrites the
 * whole indexed list and records an access key for the stored user in the app settings. Lookup
 * matches the service URL exactly and decrypts the stored pair.
 */
package app.backend

import android.content.Context
import androidx.preference.PreferenceManager
import app.model.AppSettings
import app.securestorage.SecureStorage
import app.securestorage.SecureStorageProvider
import java.nio.charset.StandardCharsets
import logging.CrashlyticsLogger

class CredentialStore {

    companion object {

        private const val PREF_NAME_SIZE = "security.users.size"
        private const val TAG = "SecureStorageBackend"

        /**
         * Returns null when no entry has exactly this service URL or when decryption fails. The
         * first match wins, which right after a store is the newest entry because it sits at index
         * 0.
         */
        fun getCredentials(context: Context, serviceUrl: String): ServerCredentials? {
            val secure = SecureStorageProvider.factory.getOrCreateStorage(context)
            cachedCredentials = loadCredentials(context)
            val access = cachedCredentials.firstOrNull {
                serviceUrl == it.serviceUrl
            }
            return decryptCredentials(access, secure)
        }

        /**
         * An empty service URL makes this a no-op. Storing for a URL already present replaces that
         * entry and moves it to the front, e.g. stored list [b, a] followed by storing a' for a's
         * URL gives [a', b].
         */
        fun storeCredentials(context: Context, access: ServerCredentials) {
            val secure = SecureStorageProvider.factory.getOrCreateStorage(context)
            if (access.serviceUrl.isNotEmpty()) {
                cachedCredentials = loadCredentials(context)
                val newCredentials = arrayListOf(encryptCredentials(access, secure))
                val serviceUrl = access.serviceUrl
                for (entry in cachedCredentials) {
                    if (serviceUrl != entry.serviceUrl) {
                        newCredentials.add(entry)
                    }
                }
                cachedCredentials = newCredentials.toTypedArray()
                saveCredentials(context, cachedCredentials, access)
            }
        }

        /**
         * Both fields are Base64 decoded, decrypted and read as UTF-8. Any exception is logged and
         * turned into null rather than propagated, so a corrupt entry looks the same to callers as
         * a missing one.
         */
        private fun decryptCredentials(credentials: ServerCredentials?, secure: SecureStorage): ServerCredentials? {
            if (credentials != null) {
                return try {
                    val serviceUrl = credentials.serviceUrl
                    val user = String(secure.decrypt(SecureStorageProvider.factory.base64Decode(credentials.user)), StandardCharsets.UTF_8)
                    val password = String(secure.decrypt(SecureStorageProvider.factory.base64Decode(credentials.password)), StandardCharsets.UTF_8)
                    ServerCredentials(serviceUrl, user, password)
                } catch (e: Throwable) {
                    CrashlyticsLogger.companion.logError(TAG, "Unable to decrypt server credentials", e)
                    null
                }
            }
            return null
        }

        private fun encryptCredentials(credentials: ServerCredentials, secure: SecureStorage): ServerCredentials {
            val serviceUrl = credentials.serviceUrl
            val user = SecureStorageProvider.factory.base64Encode(secure.encrypt(credentials.user.toByteArray(StandardCharsets.UTF_8)))
            val password = SecureStorageProvider.factory.base64Encode(secure.encrypt(credentials.password.toByteArray(StandardCharsets.UTF_8)))
            return ServerCredentials(serviceUrl, user, password)
        }

        /**
         * Writes the count and one url/name/password triple per index, then applies the edit
         * asynchronously. Keys at indices at or beyond the new count stay in preferences but are
         * never read, since loading is bounded by the count. The access key is taken from current,
         * which storeCredentials passes unencrypted, so it derives from the plain user name.
         */
        private fun saveCredentials(context: Context, credentials: Array<ServerCredentials>, current: ServerCredentials?) {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val edit = pref.edit()
            val size = credentials.size
            edit.putInt(PREF_NAME_SIZE, size)
            for (i in 0 until size) {
                edit.putString("security.users.$i.url", credentials[i].serviceUrl)
                edit.putString("security.users.$i.name", credentials[i].user)
                edit.putString("security.users.$i.password", credentials[i].password)
            }
            edit.apply()
            // Store the access key of the current user
            AppSettings.getInstance(context).userToken = current?.accessKey
        }

        /**
         * Returns an empty array when the count is zero or absent. Entries with a null or empty
         * URL, name or password are dropped, so the next save renumbers the remaining ones
         * contiguously.
         */
        private fun loadCredentials(context: Context): Array<ServerCredentials> {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val size = pref.getInt(PREF_NAME_SIZE, 0)
            if (size > 0) {
                val entryList = ArrayList<ServerCredentials>()
                for (i in 0 until size) {
                    val serviceUrl = pref.getString("security.users.$i.url", null)
                    val username = pref.getString("security.users.$i.name", null)
                    val password = pref.getString("security.users.$i.password", null)
                    if (!serviceUrl.isNullOrEmpty() && !username.isNullOrEmpty() && !password.isNullOrEmpty()) {
                        entryList.add(ServerCredentials(serviceUrl, username, password))
                    }
                }
                return entryList.toTypedArray()
            }
            return emptyArray()
        }

        /**
         * Replaced wholesale by each get and store, so it holds whatever was last loaded or saved.
         */
        private var cachedCredentials = emptyArray<ServerCredentials>()
    }
}
