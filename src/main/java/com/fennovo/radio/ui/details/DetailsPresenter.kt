/*
 * Holds at most one view and one set of subscriptions. Every call goes through the nullable view,
 * so results arriving before attachView or after detachView reach no view.
 */
package com.fennovo.radio.ui.details

import com.fennovo.radio.network.response.Response
import com.fennovo.radio.network.response.subscribeResult
import com.fennovo.radio.network.service.RadioRetrofitService
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * Loads a program or a news item for the view, and turns the footer's taps into player calls.
 */
class DetailsPresenter(private val service: RadioRetrofitService) : DetailsContract.DetailsPresenter {

    private var view: DetailsContract.DetailsView? = null
    private val disposables = CompositeDisposable()

    override fun attachView(view: DetailsContract.DetailsView?) {
        this.view = view
    }

    override fun detachView() {
        // clear disposes pending loads but leaves the composite usable, so the presenter can be
        // attached and load again.
        disposables.clear()
        view = null
    }

    /**
     * A program result fills the program part and then the podcast list, in that order.
     */
    override fun loadProgram(id: Long) = load(service.getProgramDetails(id)) {
        view?.showProgram(it)
        view?.showPodcasts(it.podcasts)
    }

    override fun loadNews(id: Long) = load(service.getNewsDetails(id)) { view?.showNews(it) }

    override fun play() {
        view?.startPlayer()
    }

    override fun pause() {
        view?.stopPlayer()
    }

    /**
     * Pause and stop both end in stopPlayer.
     */
    override fun stop() {
        view?.stopPlayer()
    }

    /**
     * Shows only a result that the API marks with success 1; anything else shows nothing.
     */
    private fun <T> load(request: Observable<Response<T>>, show: (T) -> Unit) {
        disposables.add(request.subscribeResult { it?.let(show) })
    }
}
