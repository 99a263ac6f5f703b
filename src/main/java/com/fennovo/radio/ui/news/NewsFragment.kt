/*
 * page counts the pages already loaded, and totalPages comes from the last answer, so loadNextPage
 * asks for page + 1 until the two meet. loading keeps the many onScroll calls from sending the
 * same request twice.
 */
package com.fennovo.radio.ui.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import com.fennovo.radio.R
import com.fennovo.radio.base.BaseFragment
import com.fennovo.radio.entity.NewsItem
import java.text.SimpleDateFormat

/**
 * The news, a page at a time: the next page loads when the list is scrolled to its end.
 */
class NewsFragment : BaseFragment() {

    companion object {
        const val PER_PAGE = 10
    }

    private var page = 0
    private var totalPages = 1
    private var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.fragment_list, container, false) as ListView
        // The fragment outlives its view, so the counters restart along with the new, empty
        // adapter.
        page = 0
        totalPages = 1
        val adapter = rowAdapter<NewsItem> { news ->
            news.title to news.date_published?.let { SimpleDateFormat("dd.MM.yyyy - HH:mm").format(it) }
        }
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> openDetails("news_id", adapter.getItem(position)!!.id) }
        list.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                // Fires on every scroll event, and also when the list is shorter than the screen,
                // so the guards in loadNextPage decide whether to load.
                if (first + visible >= total) loadNextPage(adapter::addAll)
            }
        })
        loadNextPage(adapter::addAll)
        return list
    }

    private fun loadNextPage(show: (List<NewsItem>) -> Unit) {
        if (loading || page >= totalPages) return
        loading = true
        load(radioService.getNews(page + 1, PER_PAGE)) { news ->
            loading = false
            if (news != null) {
                // A null result leaves page unchanged, so the next scroll retries the same page.
                // After page 2 of 2, page equals totalPages and loading stops.
                page++
                totalPages = news.total_pages
                show(news.news)
            }
        }
    }
}
