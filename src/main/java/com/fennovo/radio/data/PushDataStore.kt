/*
 * Writes into private preferences named push_data. Each save replaces the previous message, and
 * apply writes it to disk in the background.
 */
package com.fennovo.radio.data

import android.content.Context
import javax.inject.Inject

/**
 * Keeps the text of the last push message.
 */
class PushDataStore @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("push_data", Context.MODE_PRIVATE)

    fun savePushData(message: String) {
        preferences.edit().putString("message", message).apply()
    }
}
