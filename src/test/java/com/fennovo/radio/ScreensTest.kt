/*
 * Drives the app's screens under Robolectric against the loopback servers: news paging and one
 * news item, the program list and a program with its podcasts, unknown ids, the live tab's
 * playback and schedule, and the details footer with audio focus. Loading runs on background
 * threads, so each test polls with waitFor, which idles the main looper between checks. Player
 * commands are read back as started service intents, and player state is fed in as local
 * broadcasts on "player_broadcast_action".
 */
package com.fennovo.radio

import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fennovo.radio.entity.ProgramSchedule
import com.fennovo.radio.ui.MainActivity
import com.fennovo.radio.ui.details.DetailsActivity
import com.fennovo.radio.ui.live.LiveFragment
import com.fennovo.radio.ui.news.NewsFragment
import com.fennovo.radio.ui.shows.ShowsFragment
import kotlinx.android.synthetic.main.activity_details.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startStation() {
        // Touching the object runs its init, which starts both servers and sets the URL
        // properties; without it, an activity built in the first test would find those properties
        // unset.
        Station.api
    }

    /**
     * Picks the tab's fragment by class among those added to the activity; single throws when none
     * or several match, and view!! throws when the fragment has no view yet.
     */
    private fun <T> MainActivity.tab(type: Class<T>) = supportFragmentManager.fragments.single { type.isInstance(it) }.view!!

    /**
     * Renders each row through the adapter and joins its two standard text views as "text1|text2",
     * the form the assertions compare; a row layout lacking either id fails with a
     * NullPointerException.
     */
    private fun ListView.rows() = (0 until count).map { i ->
        adapter.getView(i, null, this).let { "${it.findViewById<TextView>(android.R.id.text1).text}|${it.findViewById<TextView>(android.R.id.text2).text}" }
    }

    /** Taps a row and returns the intent that the tap starts. */
    private fun ListView.tap(activity: FragmentActivity, position: Int): Intent {
        performItemClick(adapter.getView(position, null, this), position, 0)
        // When the tap started no activity, the null fails Kotlin's check on the declared Intent
        // return type here.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Drives DetailsActivity through create, start and resume with the given intent, so the screen
     * is live before the test polls it.
     */
    private fun details(intent: Intent) = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()

    /**
     * Drains every service start queued on the application and keeps only the last one's
     * "player_action", so earlier starts cannot leak into a later check; last() throws when
     * nothing was queued.
     */
    private fun lastPlayerAction() = generateSequence { shadowOf(app).nextStartedService }.last().getStringExtra("player_action")

    /**
     * LocalBroadcastManager.sendBroadcast delivers through the main looper, not at once, which is
     * why each broadcast is followed by a waitFor.
     */
    private fun broadcast(extra: String, value: String) = LocalBroadcastManager.getInstance(app)
        .sendBroadcast(Intent("player_broadcast_action").putExtra(extra, value))

    @Test
    fun newsLoadsPageAfterPageAndOpensAnItem() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.tab(NewsFragment::class.java) as ListView
        // Exactly PER_PAGE rows means the first page has arrived and no further page has been
        // appended.
        waitFor("the first page") { list.count == NewsFragment.PER_PAGE }
        // Formats the instant in the JVM's default time zone, so the expected text matches in
        // whatever zone the test runs.
        val date = SimpleDateFormat("dd.MM.yyyy - HH:mm").format(Date.from(Instant.parse("2026-12-01T09:30:00Z")))
        assertEquals("Station news 1|$date", list.rows()[0])
        list.setSelection(list.count - 1)
        // Selecting the last row is what should bring in the next page; the 20 ms tick also moves
        // the looper clock so delayed work fires, and 12 rows is the expected total after that
        // page.
        waitFor("the last page", Duration.ofMillis(20)) { list.count == 12 }

        val intent = list.tap(main, 11)
        assertEquals(112L, intent.getLongExtra("news_id", 0))
        val details = details(intent)
        waitFor("the news item") { details.titleTv.text == "Station news 12" }
        // takeLast(5) keeps "HH:mm", so both items share a time of day and only the date differs:
        // "01.12.2026 - 10:30" would expect "12.12.2026 - 10:30".
        assertEquals("12.12.2026 - ${date.takeLast(5)}", details.timeTv.text)
        // The body reaches the WebView through loadDataWithBaseURL, and the shadow keeps the data
        // of the last such call.
        assertEquals("<p>The whole story number 12.</p>", shadowOf(details.detailsWebView).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun showsListsProgramsAndOpensOneWithItsPodcasts() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.tab(ShowsFragment::class.java) as ListView
        waitFor("the programs") { list.count == 3 }
        assertEquals(listOf("Morning Wave|Weekdays 07:00-10:00", "Midday Mix|Daily 10:00-18:00", "Night Shift|Quiet music until morning"), list.rows())

        val details = details(list.tap(main, 0))
        waitFor("the program") { details.titleTv.text == "Morning Wave" }
        assertEquals("Weekdays 07:00-10:00", details.timeTv.text)
        // Only the tail of the loaded HTML is checked, that is, the image tag at its end.
        assertTrue(shadowOf(details.detailsWebView).lastLoadDataWithBaseURL.data.endsWith("<img src=\"morning.png\" width=\"100%\" alt=\"Studio\">"))
        assertEquals(2, details.podcastsContainer.childCount)
        assertEquals("<p>#2, 100% requests</p><audio controls src=\"podcasts/12.mp3\"></audio>",
            shadowOf(details.podcastsContainer.getChildAt(1) as WebView).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun unknownIdsShowNothing() {
        val details = details(Intent(app, DetailsActivity::class.java).putExtra("program_id", 999L).putExtra("news_id", 999L))
        // There is no condition to poll for, so it lets one second of wall time pass (100 × 10 ms)
        // with the looper idled each time, giving the failed loads time to return before the
        // assertions.
        repeat(100) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("", details.titleTv.text.toString())
        assertEquals(0, details.podcastsContainer.childCount)
    }

    @Test
    fun liveTabPlaysShowsStateAndTodaysSchedule() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val live = main.tab(LiveFragment::class.java)
        val list = live.findViewById<ListView>(R.id.list)
        waitFor("today's schedule") { list.count > 0 }
        // The expected rows come from the adapter's own items rather than fixed text, since
        // today's entries and the one on air depend on when the test runs.
        val today = (0 until list.count).map { list.adapter.getItem(it) as ProgramSchedule }
        assertEquals(today[0].readableDay, live.findViewById<TextView>(R.id.dayTv).text)
        // Each row should read "time|title", with "On air: " before the title of the entry whose
        // program is_alive.
        assertEquals(today.map { "${it.time}|${if (it.program.is_alive) "On air: " else ""}${it.program.title}" }, list.rows())
        assertEquals(today[0].program.id, list.tap(main, 0).getLongExtra("program_id", 0))

        val button = live.findViewById<Button>(R.id.playButton)
        button.performClick()
        assertEquals("start_player", lastPlayerAction())
        broadcast("player_status", "player_status_playing")
        broadcast("track_metadata", "Artist - Title")
        // The button label is what gets polled; the state and title texts are checked only after
        // it has changed.
        waitFor("the state") { button.text == "Stop" }
        assertEquals("Playing", live.findViewById<TextView>(R.id.stateTv).text)
        assertEquals("Artist - Title", live.findViewById<TextView>(R.id.metadataTv).text)
        button.performClick()
        assertEquals("stop_player", lastPlayerAction())
    }

    @Test
    fun detailsFooterDrivesThePlayerAndFocusEndsWithTheScreen() {
        // The controller is kept so the activity can be destroyed at the end of the test.
        val screen = Robolectric.buildActivity(DetailsActivity::class.java, Intent(app, DetailsActivity::class.java).putExtra("program_id", 2L))
        val details = screen.setup().get()
        details.footer.performClick()
        assertEquals("start_player", lastPlayerAction())
        broadcast("player_status", "player_status_playing")
        waitFor("the state") { details.footerPauseButton.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, details.footerPlayButton.visibility)

        val audioManager = app.getSystemService(AudioManager::class.java)
        // Reports a permanent focus loss through the listener of the last focus request the app
        // made, as the system would.
        shadowOf(audioManager).lastAudioFocusRequest.audioFocusRequest.onAudioFocusChangeListener
            .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertEquals("stop_player", lastPlayerAction())
        screen.destroy()
        // Destroying the screen must abandon focus with the same listener that was used to request
        // it.
        assertEquals(shadowOf(audioManager).lastAudioFocusRequest.listener, shadowOf(audioManager).lastAbandonedAudioFocusListener)
    }
}
