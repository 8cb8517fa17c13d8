/*
 * Stores, reads and clears one string per key, with each key naming both its own preferences file
 * and the entry inside it.
 */
package oa.utils

import android.app.Activity

class SPUtils {

    fun saveData(context: Activity, key: String, info: String) {
        // Mode 0 is private mode.
        val sp = context.getSharedPreferences(key, 0)
        val editor = sp.edit()
        editor.putString(key, info)
        editor.apply()
    }

    fun getData(context: Activity, key: String): String {
        val sp = context.getSharedPreferences(key, 0)
        val info = sp.getString(key, "")

        // A missing entry returns the empty default, so callers get an empty string either way.
        if (info!!.isEmpty()) {
            return ""
        } else {
            return info
        }

    }

    fun clearData(context: Activity, key: String) {
        val sp = context.getSharedPreferences(key, 0)
        // This wipes every entry in the file named by key, not only the one saveData wrote.
        sp.edit().clear().apply()
    }
}
