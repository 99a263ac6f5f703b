/*
 * Links a time string and a Program to a private weekday key, and readableDay turns that key into
 * a Russian day name.
 */
package com.fennovo.radio.entity

class ProgramSchedule {
  var time: String = ""
  lateinit var program: Program
  private var day: String = ""

  val readableDay: String
    get() {
      // Matches are case-sensitive, so "Monday" or any unknown key gives an empty string.
      when (day) {
        "monday" -> return "Понедельник"
        "tuesday" -> return "Вторник"
        "wednesday" -> return "Среда"
        "thursday" -> return "Четверг"
        "friday" -> return "Пятница"
        "saturday" -> return "Суббота"
        "sunday" -> return "Воскресенье"
        else -> return ""
      }
    }

  /**
   * Reads program, so calling equals or hashCode before program is assigned throws
   * UninitializedPropertyAccessException.
   */
  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false

    val that = o as ProgramSchedule

    if (if (time != null) time != that.time else that.time != null) return false
    if (if (program != null) program != that.program else that.program != null) return false
    return if (day != null) day == that.day else that.day == null
  }

  override fun hashCode(): Int {
    var result = time?.hashCode() ?: 0
    result = 31 * result + (program?.hashCode() ?: 0)
    result = 31 * result + (day?.hashCode() ?: 0)
    return result
  }
}
