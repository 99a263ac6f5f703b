/*
 * Runs RadioService under Robolectric with a shadow MP3 decoder registered and Station.stream in
 * place, listening to its local broadcasts. Starting plays the stream and shows the title in a
 * foreground notification with a Pause action, and stopping leaves a notification with Play. Media
 * keys and noisy output also drive the player, and destroy removes everything.
 */
package com.fennovo.radio

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaFormat
import android.media.session.MediaSession
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fennovo.radio.service.RadioService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RadioServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every player broadcast is kept in order, so state and title can be read back as the latest
     * of each.
     */
    private val broadcasts = mutableListOf<Intent>()

    @Before
    fun setUp() {
        Station.stream
        // The device's MP3 decoder: it turns each input buffer into as many bytes of silent PCM.
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mpeg") }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
            .build())
        // Each call fills at most 4608 bytes of output with zeros: with 10000 bytes of room it
        // writes 4608, with 3000 it writes 3000.
        ShadowMediaCodec.addDecoder("test.mp3.decoder", ShadowMediaCodec.CodecConfig(4096, 4608) { input, output ->
            output.put(ByteArray(minOf(output.remaining(), 4608)))
            input.position(input.limit())
        })
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts += intent
            }
        }, IntentFilter("player_broadcast_action"))
    }

    /**
     * Every command the tests send goes in the player_action extra, as LiveFragment's button does.
     */
    private fun command(action: String) = Intent(app, RadioService::class.java).putExtra("player_action", action)

    private fun lastState() = broadcasts.mapNotNull { it.getStringExtra("player_status") }.lastOrNull()

    private fun lastTitle() = broadcasts.mapNotNull { it.getStringExtra("track_metadata") }.lastOrNull()

    @Test
    fun playsTheStreamWithItsTitlesAndStops() {
        val controller = Robolectric.buildService(RadioService::class.java, command("start_player")).create().startCommand(0, 1)
        val service = controller.get()
        waitFor("playing and a title", Duration.ofMillis(10)) { lastState() == "player_status_playing" && !lastTitle().isNullOrEmpty() }
        // stubs/titles.txt is read relative to the working directory and lists every title the
        // stream may announce.
        val titles = File("stubs/titles.txt").readLines()
        assertTrue(lastTitle(), lastTitle() in titles)
        val playing = shadowOf(service).lastForegroundNotification
        assertEquals(lastTitle(), playing.extras.getString("android.title"))
        assertEquals("Pause", playing.actions.single().title)

        controller.withIntent(command("stop_player")).startCommand(0, 2)
        assertEquals("player_status_stopped", lastState())
        // After stop_player the service leaves the foreground but keeps a notification, which now
        // offers Play.
        assertTrue(shadowOf(service).isForegroundStopped)
        assertEquals("Play", notifications().single().actions.single().title)

        val title = lastTitle()
        broadcasts.clear()
        controller.withIntent(command("get_player_state")).startCommand(0, 3)
        // get_player_state answers with exactly two broadcasts, the state first and then the last
        // title, even while stopped.
        assertEquals(listOf("player_status_stopped", title),
            broadcasts.map { it.getStringExtra("player_status") ?: it.getStringExtra("track_metadata") })
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Stands in for the system's media session service, which hands a key to the session's callback. */
    private fun pressMediaButton(service: RadioService, keyCode: Int) {
        // Reaches the framework MediaSession under the compat session, then the inner callback of
        // its callback wrapper, by the field names given, so a key event goes straight to the
        // service's handler.
        val session = ReflectionHelpers.getField<MediaSessionCompat>(service, "mediaSession").mediaSession
        val callback = ReflectionHelpers.getField<MediaSession.Callback>(ReflectionHelpers.getField(session, "mCallback"), "mCallback")
        callback.onMediaButtonEvent(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keyCode)))
    }

    @Test
    fun mediaButtonsAndNoisyOutputDriveThePlayerAndDestroyReleasesIt() {
        val controller = Robolectric.buildService(RadioService::class.java).create()
        // The service is only created, not started by a command, so playback here comes from the
        // media key alone.
        pressMediaButton(controller.get(), KeyEvent.KEYCODE_MEDIA_PLAY)
        waitFor("playing", Duration.ofMillis(10)) { lastState() == "player_status_playing" }
        pressMediaButton(controller.get(), KeyEvent.KEYCODE_MEDIA_PAUSE)
        waitFor("stopped") { lastState() == "player_status_stopped" }

        controller.withIntent(command("start_player")).startCommand(0, 3)
        waitFor("playing again", Duration.ofMillis(10)) { lastState() == "player_status_playing" }
        // A becoming-noisy broadcast sent to the app must stop playback, just as the pause key
        // does.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        waitFor("stopped by noisy output") { lastState() == "player_status_stopped" }

        // Destroying must cancel every notification and leave the foreground, even after noisy
        // output has already stopped playback.
        controller.destroy()
        assertTrue(notifications().isEmpty())
        assertTrue(shadowOf(controller.get()).isForegroundStopped)
    }
}
