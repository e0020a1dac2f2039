/*
 * Keeps fix identifiers in the "std.fixes" preference, joined by "\r\n", and holds a copy in
 * memory from construction on. Reads use that copy; setFixes writes preferences first and then
 * replaces the copy.
 */
package app.model

import android.content.SharedPreferences

class FixList(settings: SharedPreferences) {
    companion object
    private val prefs: SharedPreferences = settings
    private var fixes = readFixes()

    fun addFix(identifier: String) {
        val list = this.fixes
        // An identifier already present is ignored, so no duplicates are added.
        if (!list.contains(identifier)) setFixes(list.toMutableList().also { it.add(identifier) }.toTypedArray())
    }

    fun getFixes(): Array<String> {
        return this.fixes
    }

    fun isMissing(identifier: String): Boolean {
        return !this.fixes.contains(identifier)
    }

    private fun readFixes(): Array<String> {
        val raw = prefs.getString("std.fixes", "").orEmpty()
        // A missing or blank value reads as an empty array.
        return if (raw.isNotBlank()) raw.split("\r\n").toTypedArray() else emptyArray()
    }

    private fun saveFixes(value: Array<String>) {
        val joined = value.joinToString("\r\n")
        prefs.edit().putString("std.fixes", joined).apply()
    }

    fun setFixes(value: Array<String>) {
        saveFixes(value)
        this.fixes = value
    }
}
