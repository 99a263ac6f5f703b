/*
 * Describes a program with value equality over every field, including the emcees and podcasts
 * lists. Lists compare element by element, so podcasts use Podcast.equals. Emcee defines no
 * equals, so emcee entries match only when they are the same objects, and separately built
 * programs with identical emcee names are unequal.
 */
package com.fennovo.radio.entity

class Program {
  var id: Long = 0
  var title: String = ""
  var image_url: String = ""
  var desc_short: String = ""
  var desc_time: String = ""
  var emcees: List<Emcee> = emptyList()
  var is_alive: Boolean = false
  var description: String = ""
  var podcasts: List<Podcast> = emptyList()

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false

    val program = o as Program

    if (id != program.id) return false
    if (if (title != null) title != program.title else program.title != null) return false
    if (if (image_url != null) image_url != program.image_url else program.image_url != null)
      return false
    if (if (desc_short != null) desc_short != program.desc_short else program.desc_short != null)
      return false
    if (if (desc_time != null) desc_time != program.desc_time else program.desc_time != null) return false
    // Compares Emcee entries by reference, because Emcee does not override equals.
    if (if (emcees != null) emcees != program.emcees else program.emcees != null) return false
    if (is_alive != program.is_alive) return false
    if (if (description != null) description != program.description else program.description != null)
      return false
    return if (podcasts != null) podcasts == program.podcasts else program.podcasts == null
  }

  /**
   * Hashes the same nine fields equals checks, so equal programs hash equally; both methods must
   * change together.
   */
  override fun hashCode(): Int {
    var result = (id xor id.ushr(32)).toInt()
    result = 31 * result + (title?.hashCode() ?: 0)
    result = 31 * result + (image_url?.hashCode() ?: 0)
    result = 31 * result + (desc_short?.hashCode() ?: 0)
    result = 31 * result + (desc_time?.hashCode() ?: 0)
    result = 31 * result + (emcees?.hashCode() ?: 0)
    // Boolean hashes to 1231 for true and 1237 for false, so is_alive changes the result even when
    // every other field matches.
    result = 31 * result + (is_alive?.hashCode() ?: 0)
    result = 31 * result + (description?.hashCode() ?: 0)
    result = 31 * result + (podcasts?.hashCode() ?: 0)
    return result
  }
}
