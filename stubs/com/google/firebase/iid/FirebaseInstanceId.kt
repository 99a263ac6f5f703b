// Stand-in for Firebase's token source, which is not served here: one push token per install, made on
// first use and kept in the app's preferences.
package com.google.firebase.iid

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

class FirebaseInstanceId private constructor(private val preferences: SharedPreferences) {
    /**
     * Never null here, while Firebase's getToken gives null before a token exists.
     */
    val token: String
        get() = preferences.getString("token", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("token", it).apply() }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) =
            FirebaseInstanceId(context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE))
    }
}
