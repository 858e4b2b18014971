/*
 * Reads, writes and clears a single integer in a private preferences file. apply() writes to disk
 * asynchronously but updates the in-memory copy at once, so a getUserId right after saveUserId
 * already sees the new id.
 */
package com.lorlabex.auth

import android.content.Context

/**
 * Keeps the logged-in user's backend id in SharedPreferences, so it survives process death.
 * -1 means nobody is logged in.
 */
class SessionManager(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getUserId(): Int = prefs.getInt(KEY_USER_ID, -1)

    fun saveUserId(userId: Int) {
        prefs.edit().putInt(KEY_USER_ID, userId).apply()
    }

    fun clear() {
        prefs.edit().remove(KEY_USER_ID).apply()
    }

    private companion object {
        const val PREFS_NAME = "lorlabex_session"
        const val KEY_USER_ID = "user_id"
    }
}
