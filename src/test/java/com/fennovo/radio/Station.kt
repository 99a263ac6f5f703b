/*
 * Starts the loopback API and stream servers once per JVM, on the first access to the Station
 * object, and sets the station.api and station.stream system properties to their URLs. Code that
 * needs those properties must touch Station first. waitFor is the polling loop the tests use while
 * background threads do their work.
 */
package com.fennovo.radio

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import station.StationApi
import station.StationStream
import java.io.File
import java.time.Duration

/**
 * The API and stream stand-ins on loopback, started once on the station.data and station.titles files,
 * with the app pointed at them.
 */
object Station {
    val api = StationApi(File(System.getProperty("station.data", "stubs/station.json")))
    val stream = StationStream(File(System.getProperty("station.titles", "stubs/titles.txt")).readLines())

    init {
        System.setProperty("station.api", api.url)
        System.setProperty("station.stream", stream.url)
    }
}

/**
 * Runs the main looper until condition holds, while the app's background work goes on; with tick, the
 * app's clock moves on by that much each time.
 */
fun waitFor(what: String, tick: Duration = Duration.ZERO, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        // After 20 seconds of wall time, check throws IllegalStateException naming what was
        // awaited.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
        // With a zero tick this runs only the tasks already due; a nonzero tick also advances the
        // looper's clock, so delayed posts become due.
        shadowOf(Looper.getMainLooper()).idleFor(tick)
    }
}
