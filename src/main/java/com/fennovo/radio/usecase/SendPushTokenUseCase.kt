/*
 * Builds a Completable that posts the push token with the platform name "android". Nothing is sent
 * until it is subscribed.
 */
package com.fennovo.radio.usecase

import android.content.Context
import com.fennovo.radio.network.service.RadioRetrofitService
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Sends this install's push token to the station API.
 */
class SendPushTokenUseCase @Inject constructor(
    private val context: Context,
    private val service: RadioRetrofitService
) {
    /**
     * Carries no token: the current one is read from Firebase when the request is sent.
     */
    class PushTokenRequest

    /**
     * defer reads the token anew at each subscription, so a retry or resubscribe sends the token
     * current at that time.
     */
    fun buildUseCaseCompletable(request: PushTokenRequest): Completable = Completable.defer {
        service.sendToken(FirebaseInstanceId.getInstance(context).token, "android")
    }
}
