// Stand-in for the Anko helpers the app calls, which are not served here.
package org.jetbrains.anko

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>) =
    Intent(this, T::class.java).apply {
        for ((key, value) in params) {
            // Only Longs stay typed here; Anko keeps Int, Boolean and similar extras typed, not as
            // strings.
            if (value is Long) putExtra(key, value) else putExtra(key, value?.toString())
        }
    }

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(intentFor<T>(*params))

inline fun <reified T : Service> Context.startService(vararg params: Pair<String, Any?>) =
    startService(intentFor<T>(*params))

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)
