/*
 * Groups ProgramSchedule entries by weekday, one read-only list per day from monday to sunday,
 * each empty by default.
 */
package com.fennovo.radio.entity

class ProgramSchedules {
  val monday: List<ProgramSchedule> = emptyList()
  val tuesday: List<ProgramSchedule> = emptyList()
  val wednesday: List<ProgramSchedule> = emptyList()
  val thursday: List<ProgramSchedule> = emptyList()
  val friday: List<ProgramSchedule> = emptyList()
  val saturday: List<ProgramSchedule> = emptyList()
  val sunday: List<ProgramSchedule> = emptyList()
}
