/*
 * Runs the service that AppModule builds and checks what it parses: the week schedule, news paging
 * and the Date parser.
 */
package com.fennovo.radio

import com.fennovo.radio.di.AppModule
import com.fennovo.radio.entity.ProgramSchedule
import com.fennovo.radio.network.DateTimeGsonParser
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /**
     * The init block runs before the api property is set, so Station.api is touched before the
     * service exists.
     */
    init {
        Station.api
    }

    private val api = AppModule(RuntimeEnvironment.getApplication()).provideRadioRetrofitService()

    @Test
    fun weekScheduleIsReadDayByDay() {
        val week = api.getProgramSchedules().blockingFirst().result!!
        assertEquals(listOf("07:00 Morning Wave", "10:00 Midday Mix", "18:00 Night Shift"), week.monday.map { "${it.time} ${it.program.title}" })
        assertEquals("Понедельник", week.monday[0].readableDay)
        // Parsed by a plain Gson from a day alone, an entry's readableDay is empty.
        assertEquals("", Gson().fromJson("{\"day\": \"Monday\"}", ProgramSchedule::class.java).readableDay)
    }

    @Test
    fun lastNewsPageHoldsTheRest() {
        val news = api.getNews(2, 10).blockingFirst().result!!
        assertEquals(2, news.total_pages)
        assertEquals(listOf(111L, 112L), news.news.map { it.id })
        // Asking past the last page still succeeds, with an empty list. NewsFragment never asks
        // for it, because it stops when page reaches total_pages.
        assertEquals(0, api.getNews(3, 10).blockingFirst().result!!.news.size)
    }

    @Test
    fun datesParseAndEmptyOrUnparsableTextGivesNull() {
        val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateTimeGsonParser()).create()
        // Offsets are honoured: 09:30 at +0300 is 06:30 UTC.
        assertEquals(Date.from(Instant.parse("2026-12-01T06:30:00Z")), gson.fromJson("\"2026-12-01T09:30:00.000+0300\"", Date::class.java))
        // Empty and unparsable text give null instead of an exception.
        assertNull(gson.fromJson("\"\"", Date::class.java))
        assertNull(gson.fromJson("\"1 December\"", Date::class.java))
    }
}
