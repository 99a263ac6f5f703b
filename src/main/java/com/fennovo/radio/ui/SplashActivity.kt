/*
 * Sends the push token in the background while the splash is shown, then opens the main screen
 * whether the request succeeds or fails. The request runs on the io scheduler and its result is
 * handled on the main thread. onErrorComplete turns a failure into completion, so both outcomes
 * take the same delayed path.
 */
package com.fennovo.radio.ui

import android.os.Bundle
import android.os.Handler
import com.fennovo.radio.base.BaseActivity
import com.fennovo.radio.usecase.SendPushTokenUseCase
import com.fennovo.radio.util.DisposableManager
import dagger.android.AndroidInjection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import javax.inject.Inject

class SplashActivity : BaseActivity() {

    @Inject
    lateinit var sendPushTokenUseCase: SendPushTokenUseCase

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        val disposable = sendPushTokenUseCase.buildUseCaseCompletable(SendPushTokenUseCase.PushTokenRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorComplete()
                .subscribe(Action {

                    // The splash stays up for 700 ms after the token request completes or fails, then
                    // opens the main screen.
                    Handler().postDelayed({
                        startActivity<MainActivity>()
                        // Finishing removes the splash from the back stack, so Back on the main
                        // screen does not return here.
                        finish()
                    }, 700)

                }, Consumer<Throwable> { })

        // The subscription is registered with DisposableManager under this activity.
        DisposableManager.add(this, disposable)
    }
}
