/*
 * Feeds PushFirebaseMessagingService messages and a new token under Robolectric. It checks the
 * stored message in push_data, the file PushDataStore writes, and that the token reaches the API.
 */
package com.fennovo.radio

import android.content.Context
import android.os.Bundle
import com.fennovo.radio.fcm.PushFirebaseMessagingService
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val stored = app.getSharedPreferences("push_data", Context.MODE_PRIVATE)

    /**
     * Each pair becomes a data entry of the RemoteMessage built from the Bundle.
     */
    private fun push(vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } })

    @Test
    fun pushWithMessageIsStoredAndOneWithoutStoresNothing() {
        val service = Robolectric.setupService(PushFirebaseMessagingService::class.java)
        service.onMessageReceived(push("title" to "News", "gcm.n.body" to "Seen"))
        // A message whose data lacks a message key stores nothing, even when it has a title and a
        // notification body.
        assertFalse(stored.contains("message"))
        service.onMessageReceived(push("message" to "Concert tonight"))
        assertEquals("Concert tonight", stored.getString("message", null))
    }

    @Test
    fun newTokenIsSentToTheApi() {
        val api = Station.api
        val token = FirebaseInstanceId.getInstance(app).token
        Robolectric.setupService(PushFirebaseMessagingService::class.java).onNewToken(token)
        // The token reaches the API as token/android, the same form the splash sends.
        waitFor("the token") { "$token/android" in api.tokens }
    }
}
