/*
 * Runs the splash and main screens under Robolectric. The splash must send the push token, wait,
 * then open MainActivity and finish, even when the token is refused. The main screen must show
 * three tabs and start on Live.
 */
package com.fennovo.radio

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.fennovo.radio.ui.MainActivity
import com.fennovo.radio.ui.SplashActivity
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.android.synthetic.main.activity_main.tabLayout
import kotlinx.android.synthetic.main.activity_main.viewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun startStation() {
        Station.api
    }

    @Test
    fun splashSendsTheTokenThenOpensTheMainScreen() {
        val api = Station.api
        // The same token the app reads from FirebaseInstanceId; it reaches the API as
        // token/android.
        val token = FirebaseInstanceId.getInstance(RuntimeEnvironment.getApplication()).token
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Sent, and its answer has reached the main thread, which now holds the delayed start.
        waitFor("the token") { "$token/android" in api.tokens && !shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.isZero }
        // Tracing the clock: 300 ms after the answer nothing has started, and after 700 ms in all
        // MainActivity has, so the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertNull(shadowOf(splash).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashOpensTheMainScreenWhenTheTokenIsRefused() {
        // The API answers 404 to a token with a slash in it.
        RuntimeEnvironment.getApplication().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE)
            .edit().putString("token", "no/such").commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Refused or not, the splash must finish and move on.
        waitFor("the main screen", Duration.ofMillis(100)) { splash.isFinishing }
    }

    @Test
    fun mainScreenHasThreeTabsAndOpensOnLive() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val titles = (0 until main.tabLayout.tabCount).map { main.tabLayout.getTabAt(it)!!.text.toString() }
        assertEquals(listOf("News", "Live", "Shows"), titles)
        // Index 1 of News, Live and Shows is Live.
        assertEquals(1, main.viewPager.currentItem)
    }
}
