package com.fennovo.radio.fcm

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.d_2
import com.fennovo.radio.data.PushDataStore
import com.fennovo.radio.usecase.SendPushTokenUseCase
import com.fennovo.radio.util.DisposableManager

import javax.inject.Inject

/**
 * Stores the "message" entry of incoming pushes and forwards each new token through
 * sendPushTokenUseCase.
 */
class PushFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "PushFirebaseMsgService"
    }

    @Inject
    lateinit var sendPushTokenUseCase: SendPushTokenUseCase

    @Inject
    lateinit var pushDataStore: PushDataStore

    override fun onCreate() {
        a.a.a_2.a(this)
        super.onCreate()
    }

    /**
     * A null message is ignored. Only a String under "message" is stored; a missing key stores
     * nothing, and a non-String value makes the "as String?" cast throw.
     */
    override fun a(remoteMessage: d_2?) {
        Log.i("WTFPushData", remoteMessage.toString())
        if (remoteMessage != null) {
            if (remoteMessage.a().isNotEmpty()) {
                // Check if message contains a data payload.
                val messageText = remoteMessage.a()["message"] as String?
                if (messageText != null) {
                    storePushData(messageText)
                }
                Log.i("WTFPushData", remoteMessage.a().toString())
            }
            // Check if message contains a notification payload.
            remoteMessage.b()?.let {
                Log.i("WTFPushData", it.toString())
            }
        }
    }

    private fun storePushData(messageStr: String) {
        pushDataStore.savePushData(messageStr)
    }

    /**
     * A null token is dropped without any request.
     */
    override fun b(token: String?) {
        token?.let {
            sendPushToken(token)
        }
    }

    /**
     * Both callbacks are empty, so a failed send is neither logged nor retried; DisposableManager
     * keeps the subscription under this service.
     */
    private fun sendPushToken(token: String) {
        val tokenRequest = SendPushTokenUseCase.PushTokenRequest()
        DisposableManager.add(this, sendPushTokenUseCase
            .buildUseCaseCompletable(tokenRequest)
            .b(b.b.h.a_2.a())
            .a(b.b.a.b.a_2.a())
            .a(
                {},
                {}
            ))
    }
}
