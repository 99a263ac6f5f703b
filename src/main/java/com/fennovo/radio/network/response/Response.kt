package com.fennovo.radio.network.response

import android.util.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Both fields are optional in the body: success stays 0 and result stays null when absent.
 */
class Response<Result> {

    var success: Int = 0

    var result: Result? = null
}

/**
 * Calls the API on the io thread and hands its result to show on the main thread: null when the call
 * fails or success is not 1.
 */
fun <T> Observable<Response<T>>.subscribeResult(show: (T?) -> Unit): Disposable = this
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe({ show(if (it.success == 1) it.result else null) }, {
        Log.e("Response", "API call failed", it)
        show(null)
    })
