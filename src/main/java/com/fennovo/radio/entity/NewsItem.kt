/*
 * Holds one news entry; each text field and the date may be null.
 */
package com.fennovo.radio.entity

import java.util.Date

class NewsItem {
  var id: Long = 0
  var title: String? = ""
  var image_url: String? = ""
  var page_url: String? = ""
  var description_short: String? = ""
  var description_long: String? = ""
  var date_published: Date? = null
}
