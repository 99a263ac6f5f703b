/*
 * Receives Firebase Cloud Messaging callbacks. For data messages, the text under "message" is
 * handed to PushDataStore. Each new registration token starts SendPushTokenUseCase on an io
 * thread. Dagger fills both lateinit dependencies in onCreate, which the platform runs before
 * either callback, so they are set by the time onMessageReceived or onNewToken reads them.
 */
package com.fennovo.radio.fcm

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fennovo.radio.data.PushDataStore
import com.fennovo.radio.usecase.SendPushTokenUseCase
import com.fennovo.radio.util.DisposableManager

import javax.inject.Inject

class PushFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "PushFirebaseMsgService"
    }

    @Inject
    lateinit var sendPushTokenUseCase: SendPushTokenUseCase

    @Inject
    lateinit var pushDataStore: PushDataStore

    override fun onCreate() {
        // Injection comes before super.onCreate() so that both lateinit fields are set before
        // anything reads them. Reading one while it is still uninjected throws
        // UninitializedPropertyAccessException.
        dagger.android.AndroidInjection.inject(this)
        super.onCreate()
    }

    /**
     * A null message is ignored. Only the text under "message" is stored; a missing key stores
     * nothing.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // Kotlin's toString on a nullable receiver gives "null", so this log line also runs for a
        // null message.
        Log.i("WTFPushData", remoteMessage.toString())
        if (remoteMessage != null) {
            if (remoteMessage.data.isNotEmpty()) {
                // Check if message contains a data payload.
                val messageText = remoteMessage.data["message"]
                if (messageText != null) {
                    storePushData(messageText)
                }
                Log.i("WTFPushData", remoteMessage.data.toString())
            }
            // Check if message contains a notification payload.
            remoteMessage.notification?.let {
                Log.i("WTFPushData", it.toString())
            }
        }
    }

    private fun storePushData(messageStr: String) {
        pushDataStore.savePushData(messageStr)
    }

    /**
     * A null token is dropped; any other token starts a registration request.
     */
    override fun onNewToken(token: String?) {
        token?.let {
            sendPushToken(token)
        }
    }

    private fun sendPushToken(token: String) {
        val tokenRequest = SendPushTokenUseCase.PushTokenRequest()
        // The request runs on an io thread and is tracked through DisposableManager under this
        // service. Both subscribe callbacks are empty, so neither outcome changes state or is
        // logged here.
        DisposableManager.add(this, sendPushTokenUseCase
            .buildUseCaseCompletable(tokenRequest)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                {},
                {}
            ))
    }
}
