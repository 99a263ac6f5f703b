/*
 * Pairs a read-only NewsItem list with a total_pages count.
 */
package com.fennovo.radio.entity

class News {
  var total_pages: Int = 0
    private set
  val news: List<NewsItem> = emptyList()
}
