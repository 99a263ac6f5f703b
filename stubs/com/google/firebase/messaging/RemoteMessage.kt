// Stand-in for Firebase Cloud Messaging's push message, which is not served here: a push's data are
// the bundle's entries; "gcm.n.title" and "gcm.n.body" make its notification part.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {
    /**
     * Firebase also drops "from" and "google." keys; this stub drops only "gcm." ones.
     */
    val data: Map<String, String>
        get() = bundle.keySet().filterNot { it.startsWith("gcm.") }.associateWith { bundle.get(it).toString() }

    val notification: Notification?
        get() = bundle.getString("gcm.n.body")?.let { Notification(bundle.getString("gcm.n.title"), it) }

    class Notification(val title: String?, val body: String)
}
