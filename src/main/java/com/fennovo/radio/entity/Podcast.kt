/*
 * Describes one podcast with value equality: two instances are equal only when id, all three text
 * fields and both dates match.
 */
package com.fennovo.radio.entity

import java.util.Date

class Podcast {
  var id: Long = 0
  var title: String = ""
  var body: String = ""
  var live_at: String = ""
  var created_at: Date? = null
  var updated_at: Date? = null

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false

    val podcast = o as Podcast

    if (id != podcast.id) return false
    if (if (title != null) title != podcast.title else podcast.title != null) return false
    if (if (body != null) body != podcast.body else podcast.body != null) return false
    if (if (live_at != null) live_at != podcast.live_at else podcast.live_at != null) return false
    if (if (created_at != null) created_at != podcast.created_at else podcast.created_at != null) return false
    return if (updated_at != null) updated_at == podcast.updated_at else podcast.updated_at == null
  }

  /**
   * Mixes exactly the fields equals compares, in the same order, so equal podcasts hash equally; a
   * field added to one method must be added to the other.
   */
  override fun hashCode(): Int {
    // Folds the 64-bit id into an Int by XORing its high half into its low half; for example, id 1
    // gives 1.
    var result = (id xor id.ushr(32)).toInt()
    result = 31 * result + (title?.hashCode() ?: 0)
    result = 31 * result + (body?.hashCode() ?: 0)
    result = 31 * result + (live_at?.hashCode() ?: 0)
    result = 31 * result + (created_at?.hashCode() ?: 0)
    result = 31 * result + (updated_at?.hashCode() ?: 0)
    return result
  }
}
