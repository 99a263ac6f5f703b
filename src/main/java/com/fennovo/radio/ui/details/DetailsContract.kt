/*
 * Splits the details screen into a passive view and a presenter that the view calls. The presenter
 * must be attached to a view before its loads or player calls can reach anything, and is detached
 * when the view goes away.
 */
package com.fennovo.radio.ui.details

import com.fennovo.radio.entity.NewsItem
import com.fennovo.radio.entity.Podcast
import com.fennovo.radio.entity.Program

interface DetailsContract {

    interface DetailsView {
        fun showProgram(program: Program)
        fun showPodcasts(podcasts: List<Podcast>)
        fun showNews(news: NewsItem)
        fun startPlayer()
        fun stopPlayer()
        fun requestAudioFocus()
    }

    interface DetailsPresenter {
        fun attachView(view: DetailsView?)
        fun detachView()
        fun loadProgram(id: Long)
        fun loadNews(id: Long)
        fun play()
        fun pause()
        fun stop()
    }
}
