/*
 * Plays the radio stream inside a service. Intents carrying a "player_action" extra, and media
 * button key events, start or stop an ExoPlayer built for the stream address. A
 * MediaSessionCompat, a media-style notification and local broadcasts keep the session, the
 * notification and the rest of the app in step. onCreate must run first, because every path uses
 * mediaSession. Player and metadata callbacks update the shared playerStatus and trackInfo, and
 * each change is broadcast on "player_broadcast_action". Starting makes the service foreground;
 * stopping drops foreground but leaves a dismissable notification; destruction or task removal
 * releases everything.
 */
package com.fennovo.radio.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.session.MediaButtonReceiver

import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.fennovo.radio.R
import com.fennovo.radio.service.metadata.MetadataListener
import com.fennovo.radio.service.metadata.OkHttpDataSourceFactory
import com.fennovo.radio.service.metadata.TrackInfo
import com.fennovo.radio.ui.MainActivity

import okhttp3.Call

/**
 * Implements Player.Listener to follow playback state and MetadataListener to receive track info;
 * both sets of callbacks land on this one instance.
 */
class RadioService : Service(), Player.Listener, MetadataListener {

    /**
     * Null before the first start and after stopPlayer or releasePlayer; each start replaces it
     * with a fresh instance.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Set in onCreate and released only in releasePlayer; nothing creates it again.
     */
    private lateinit var mediaSession: MediaSessionCompat

    private val notificationChannelId = "StationNotificationChannel"
    /**
     * The Play and Pause notifications share this id, so each post replaces the previous one and
     * cancel removes whichever is showing.
     */
    private val notificationId = 1
    private val becomingNoisyReceiver = BecomingNoisyReceiver()

    /**
     * Stays empty until the first stop or player state change, so a get_player_state query before
     * then broadcasts an empty status.
     */
    private var playerStatus = ""
    /**
     * Falls back to a built-in stream address when the "station.stream" system property is unset.
     */
    private var streamUrl = System.getProperty("station.stream", "http://streamingv2.shoutcast.com/station-stream")
    /**
     * Used as the notification title and broadcast metadata; empty until the first
     * onTrackInfoChanged.
     */
    private var trackInfo = ""
    /**
     * One client shared by every player that startPlayer builds.
     */
    private val httpClient: Call.Factory = okhttp3.OkHttpClient.Builder().build()

    override fun onCreate() {
        super.onCreate()
        initMediaSession()
        createNotificationChannel()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // handleIntent passes ACTION_MEDIA_BUTTON intents, such as taps on the notification's Play
        // or Pause action, to the session callback in initMediaSession. Other intents carry no key
        // event to dispatch.
        MediaButtonReceiver.handleIntent(mediaSession, intent)

        val action = intent?.extras?.getString("player_action")

        // An intent without a known "player_action" value, including a media-button intent,
        // matches no branch and does nothing more here.
        when (action) {
            "stop_player" ->
                stopPlayer()
            "start_player" ->
                startPlayer()
            "get_player_state" ->
                {
                    // Answers a state query by re-sending the cached status and track text without
                    // touching the player.
                    broadcastPlayerStatus()
                    broadcastTrackMetadata(trackInfo)
                }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Inner class, so it can call stopPlayer. startPlayer registers it for
     * ACTION_AUDIO_BECOMING_NOISY, for example when headphones are unplugged, so that playback
     * stops.
     */
    inner class BecomingNoisyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            stopPlayer()
        }
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    /**
     * Swiping the app out of recents tears playback down the same way destruction does.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        releasePlayer()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Both onTaskRemoved and onDestroy call this, so it can run more than once in a service's
     * life.
     */
    private fun releasePlayer() {
        try {
            // Unregistering a receiver that is not registered throws, so the catch lets the rest
            // of the teardown run when playback never started or the receiver is already gone.
            unregisterReceiver(becomingNoisyReceiver)
        } catch (e: Exception) {
            // ignore
        }

        player?.stop()
        player?.release()
        player = null
        playerStatus = "player_status_stopped"
        mediaSession.setActive(false)
        mediaSession.release()
        // stopForeground(true) removes a foreground notification. cancel also removes the
        // non-ongoing Play notification, which showPlayNotification posts after leaving
        // foreground.
        stopForeground(true)
        NotificationManagerCompat.from(this).cancel(notificationId)
    }

    private fun initMediaSession() {

        val mediaButtonReceiver = ComponentName(applicationContext, MediaButtonReceiver::class.java)

        mediaSession = MediaSessionCompat(this, "StationService", mediaButtonReceiver, null)

        val mediaSessionCallback = object : MediaSessionCompat.Callback() {
            // Only PAUSE and PLAY key codes act here, and each updates the session state before
            // stopping or starting the player. Other codes, such as play/pause toggles, reach only
            // the default handling, which ends in onPlay or onPause callbacks that are not
            // overridden here.
            override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
                val keyEvent = mediaButtonEvent?.extras?.getParcelable<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                val action = keyEvent?.keyCode
                if (action == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
                    stopPlayer()
                } else if (action == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
                    startPlayer()
                }
                return super.onMediaButtonEvent(mediaButtonEvent)
            }
        }

        mediaSession.setCallback(mediaSessionCallback)
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for
        // MainActivity. createNotificationBuilder reuses it through the session controller.
        val activityIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        mediaSession.setSessionActivity(activityIntent)

        val mediaButtonIntent =
            Intent(Intent.ACTION_MEDIA_BUTTON)
        mediaButtonIntent.setClass(this, MediaButtonReceiver::class.java)
        val pendingMediaIntent =
            PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0)
        mediaSession.setMediaButtonReceiver(pendingMediaIntent)
    }

    private fun registerNoisyReceiver() {
        val intentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        registerReceiver(becomingNoisyReceiver, intentFilter)
    }

    /**
     * Advertises only the action opposite to the state: STATE_PLAYING offers ACTION_PAUSE, and any
     * other state offers ACTION_PLAY. Position -1 is the "unknown" position, and speed is always
     * passed as 0.
     */
    private fun updatePlaybackState(state: Int) {
        val builder = PlaybackStateCompat.Builder()
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            builder.setActions(PlaybackStateCompat.ACTION_PAUSE)
        } else {
            builder.setActions(PlaybackStateCompat.ACTION_PLAY)
        }
        builder.setState(state, -1, 0f)
        mediaSession.setPlaybackState(builder.build())
    }

    /**
     * Used while playing. startForeground promotes the service with an ongoing notification whose
     * single Pause action, shown at index 0 in compact view, sends KEYCODE_MEDIA_PAUSE back
     * through the session.
     */
    private fun showPauseNotification() {
        val builder = createNotificationBuilder()

        builder.addAction(
            NotificationCompat.Action(
                android.R.drawable.ic_media_pause,
                "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE)
            )
        )

        builder.setStyle(
            androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0)
                .setMediaSession(mediaSession.sessionToken)
        )

        builder.setOngoing(true)
        startForeground(notificationId, builder.build())
    }

    /**
     * Used after stopping. stopForeground(false) ends foreground status but keeps the
     * notification; notify then swaps in a non-ongoing version with a Play action under the same
     * id, so the user can dismiss it.
     */
    private fun showPlayNotification() {
        val builder = createNotificationBuilder()
        builder.addAction(
            NotificationCompat.Action(
                android.R.drawable.ic_media_play,
                "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY)
            )
        )

        builder.setStyle(
            androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0)
                .setMediaSession(mediaSession.sessionToken)
        )

        builder.setOngoing(false)
        stopForeground(false)
        NotificationManagerCompat.from(this).notify(notificationId, builder.build())
    }

    /**
     * The title is the current trackInfo, so it is blank before the first metadata arrives. The
     * content intent is the session activity, which opens MainActivity.
     */
    private fun createNotificationBuilder(): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(this, notificationChannelId)
        builder.setContentTitle(trackInfo)
            .setSmallIcon(R.drawable.ic_splash)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setContentIntent(mediaSession.controller.sessionActivity)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setPriority(Notification.PRIORITY_MAX)

        return builder
    }

    @SuppressLint("NewApi")
    private fun createNotificationChannel() {
        // Channels exist only from Android O; on older versions the builder ignores the channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val name = "Station notification channel"
            val channel = NotificationChannel(notificationChannelId, name, importance)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Builds a new player on every call; any previous one first gets the same stop() and release() calls as
     * in stopPlayer.
     */
    private fun startPlayer() {
        // The previous player is released but not set to null, because it is overwritten below.
        player?.stop()
        player?.release()

        try {
            // Unregistering before registering keeps a single registration across repeated starts.
            // The catch covers the first start, when nothing is registered yet.
            unregisterReceiver(becomingNoisyReceiver)
        } catch (e: Exception) {
            // ignore
        }

        registerNoisyReceiver()
        mediaSession.setActive(true)
        // The session goes active and the foreground notification is posted before the player is
        // built, so the service is already foreground while the stream loads.
        showPauseNotification()

        // The service itself goes into the factory along with the shared client and a user agent
        // that begins with "StationAndroid".
        val mediaDataSourceFactory = OkHttpDataSourceFactory(
            httpClient, Util.getUserAgent(this, "StationAndroid"), null, this
        )
        // DefaultExtractorsFactory picks a container extractor by sniffing the stream's bytes.
        val mediaSource = com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(
            mediaDataSourceFactory,
            com.google.android.exoplayer2.extractor.DefaultExtractorsFactory()
        ).createMediaSource(MediaItem.fromUri(Uri.parse(streamUrl)))

        val trackSelector = com.google.android.exoplayer2.trackselection.DefaultTrackSelector(this)
        player = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(com.google.android.exoplayer2.DefaultLoadControl()).build()
        player?.prepare(mediaSource)
        // playWhenReady starts audio once enough is buffered; onPlayerStateChanged then reports
        // player_status_playing at STATE_READY.
        player?.playWhenReady = true
        player?.addListener(this)
    }

    /**
     * Unlike releasePlayer, this keeps the media session and the noisy receiver registered for a
     * later start. The status is broadcast before the Play notification replaces the Pause one.
     */
    private fun stopPlayer() {
        player?.stop()
        player?.release()
        player = null
        playerStatus = "player_status_stopped"
        broadcastPlayerStatus()
        showPlayNotification()
        mediaSession.setActive(false)
    }

    private fun broadcastTrackMetadata(trackMetadata: String) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(playerBroadcastIntent().putExtra("track_metadata", trackMetadata))
    }

    private fun broadcastPlayerStatus() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(playerBroadcastIntent().putExtra("player_status", playerStatus))
    }

    /**
     * Status and metadata broadcasts share this in-process action; receivers tell them apart by
     * the player_status or track_metadata extra.
     */
    private fun playerBroadcastIntent() = Intent("player_broadcast_action")

    /**
     * An empty or null album gives "artist - title"; otherwise the title is "album - artist -
     * title". A null TrackInfo takes the first branch, and string templates turn it into "null -
     * null".
     */
    override fun onTrackInfoChanged(trackInfo: TrackInfo?) {
        this.trackInfo = if (trackInfo?.album.isNullOrEmpty()) {
            "${trackInfo?.artist} - ${trackInfo?.title}"
        } else {
            "${trackInfo?.album} - ${trackInfo?.artist} - ${trackInfo?.title}"
        }

        // Re-posting the Pause notification under the same id refreshes its title.
        showPauseNotification()
        broadcastTrackMetadata(this.trackInfo)
    }

    /**
     * Left empty: only state changes and track metadata affect the service.
     */
    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onTracksChanged(tracks: Tracks) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    /**
     * playWhenReady is ignored, and any state other than ready, ended or idle leaves playerStatus as
     * it is.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            // READY, with playWhenReady set by startPlayer, means audio is playing; this is where
            // player_status_playing comes from.
            Player.STATE_READY -> {
                playerStatus = "player_status_playing"
                broadcastPlayerStatus()
            }
            // IDLE follows a stop or a failed load, and ENDED follows the end of the stream; both
            // report stopped.
            Player.STATE_ENDED,
            Player.STATE_IDLE -> {
                playerStatus = "player_status_stopped"
                broadcastPlayerStatus()
            }
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onPlayerError(error: com.google.android.exoplayer2.PlaybackException) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
    }
}
