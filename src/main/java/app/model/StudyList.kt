/*
 * Stores study identifiers in the "std.studies" preference, joined by "\r\n", and reads
 * preferences anew on every call with no in-memory copy. addStudy and removeStudy read, change and
 * write back the whole list, and return whether anything changed.
 */
package app.model

import android.content.SharedPreferences

class StudyList(settings: SharedPreferences) {
    private val prefs: SharedPreferences = settings

    fun addStudy(identifier: String): Boolean {
        if (!this.getStudies().contains(identifier)) {
            this.saveStudies((this.getStudies().toMutableList().also { it.add(identifier) }.toTypedArray()))
            return true
        }
        return false
    }

    fun hasStudy(identifier: String): Boolean {
        return this.getStudies().contains(identifier)
    }

    fun getStudies(): Array<String> {
        val raw = prefs.getString("std.studies", "").orEmpty()
        // A missing or blank value reads as an empty array. An identifier containing "\r\n" would
        // come back split in two.
        return if (raw.isNotBlank()) raw.split("\r\n").toTypedArray() else emptyArray()
    }

    fun removeStudy(identifier: String): Boolean {
        val list = this.getStudies().toMutableList()
        // Removes only the first equal entry.
        if (list.remove(identifier)) {
            this.saveStudies(list.toTypedArray())
            return true
        }
        return false
    }

    fun saveStudies(value: Array<String>) {
        val joined = value.joinToString("\r\n")
        prefs.edit().putString("std.studies", joined).apply()
    }
}
