/*
 * Shows the details of a program or news item picked by an intent extra, with its HTML
 * description, podcast embeds and a footer that plays or pauses the radio. The presenter loads the
 * data and calls back showNews, showProgram and showPodcasts. It drives playback through
 * startPlayer and stopPlayer, which send commands to RadioService. The service reports back
 * through local broadcasts, and updatePlayerState stores the status that the footer tap depends
 * on. onResume asks for the current state so the footer matches the service.
 */
package com.fennovo.radio.ui.details

import android.content.Context
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fennovo.radio.R
import com.fennovo.radio.base.BaseActivity
import com.fennovo.radio.base.BaseFragment.RadioBroadcastReceiver
import com.fennovo.radio.entity.NewsItem
import com.fennovo.radio.entity.Podcast
import com.fennovo.radio.entity.Program
import com.fennovo.radio.glide.GlideApp
import com.fennovo.radio.service.RadioService
import dagger.android.AndroidInjection
import kotlinx.android.synthetic.main.activity_details.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.startService
import java.text.SimpleDateFormat
import javax.inject.Inject

class DetailsActivity : BaseActivity(), DetailsContract.DetailsView {

    /**
     * Every call uses a safe call, so nothing happens if injection left this null.
     */
    @Inject
    @JvmField
    var presenter: DetailsContract.DetailsPresenter? = null
    private lateinit var radioBroadcastReceiver: RadioBroadcastReceiver

    private var lastPodcastWebView: WebView? = null
    /**
     * Starts as stopped, so the first footer tap asks to play. Only the stopped and playing
     * strings are acted on anywhere in this class.
     */
    private var playerStatus = "player_status_stopped"

    /**
     * Only a full loss of focus stops playback through the presenter. A gain or a transient loss
     * is just logged.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> Log.d("DetailsActivity", "AUDIOFOCUS_GAIN")
            AudioManager.AUDIOFOCUS_LOSS -> {
                Log.d("DetailsActivity", "AUDIOFOCUS_LOSS_TRANSIENT")
                presenter?.stop()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> Log.d("DetailsActivity", "AUDIOFOCUS_LOSS_TRANSIENT")
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> Log.d("DetailsActivity", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        presenter?.attachView(this)

        // The receiver passes the metadata text and the status string from each broadcast to these
        // two callbacks.
        radioBroadcastReceiver = RadioBroadcastReceiver({ metadata ->
            showMetadata(metadata)
        }, { playerState ->
            updatePlayerState(playerState)
        })

        // Registered here and unregistered in onDestroy, so status updates arrive for the whole
        // life of the activity, not only while it is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(radioBroadcastReceiver, IntentFilter("player_broadcast_action"))

        // 0 is the default for a missing extra, so id 0 is never requested. If both extras are
        // set, both the program and the news item are loaded.
        if (intent.getLongExtra("program_id", 0L) != 0L) {
            presenter?.loadProgram(intent.getLongExtra("program_id", 0L))
        }

        if (intent.getLongExtra("news_id", 0L) != 0L) {
            presenter?.loadNews(intent.getLongExtra("news_id", 0L))
        }

        // A tap while the status is any other string does nothing.
        footer.setOnClickListener {
            if (playerStatus == "player_status_stopped") {
                presenter?.play()
            } else if (playerStatus == "player_status_playing") {
                presenter?.pause()
            }
        }

        detailsWebView.settings.javaScriptEnabled = true
        detailsWebView.backgroundColor = ContextCompat.getColor(this, R.color.bg_default)
    }

    /**
     * API 26 and up use an AudioFocusRequest with media attributes and delayed gain allowed,
     * delivering callbacks on a Handler for the calling thread's looper. Older versions use the
     * stream-based call. This runs on every playing update.
     */
    override fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val focusGainRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(audioFocusListener, Handler())
                    .build()

            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.requestAudioFocus(focusGainRequest)

        } else {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    /**
     * The service answers with a broadcast, which corrects the footer after the activity comes
     * back to the front.
     */
    override fun onResume() {
        super.onResume()
        startService<RadioService>("player_action" to "get_player_state")
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(radioBroadcastReceiver)

        presenter?.detachView()
        presenter?.attachView(null)
        (getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocus(audioFocusListener)

        // Destroys the podcast WebViews added by showPodcasts. The loop casts every child of the
        // container to WebView.
        for (c in 0 until podcastsContainer.childCount) {
            (podcastsContainer.getChildAt(c) as WebView).destroy()
        }

        super.onDestroy()
    }

    /**
     * The new state comes back later through the broadcast receiver, not as a return value.
     */
    override fun stopPlayer() {
        startService<RadioService>("player_action" to "stop_player")
    }

    override fun startPlayer() {
        startService<RadioService>("player_action" to "start_player")
    }

    fun showMetadata(metadata: String) {
        footerMetadataTv.text = metadata
    }

    fun updatePlayerState(playerState: String) {
        // Stored before the checks, so the next footer tap already acts on this status.
        playerStatus = playerState
        if (playerStatus == "player_status_playing") {
            requestAudioFocus()
        }

        // INVISIBLE keeps each view's space, so the footer layout does not shift between states.
        // Other status strings leave the footer as it is.
        when (playerState) {
            "player_status_stopped" -> {
                footerMetadataTv.visibility = View.INVISIBLE
                footerPauseButton.visibility = View.INVISIBLE
                footerPlayButton.visibility = View.VISIBLE
            }
            "player_status_playing" -> {
                footerMetadataTv.visibility = View.VISIBLE
                footerPauseButton.visibility = View.VISIBLE
                footerPlayButton.visibility = View.INVISIBLE
            }
        }
    }

    override fun showNews(news: NewsItem) {
        // Formats the date as day.month.year - hour:minute in 24-hour time, using the device's
        // default locale and time zone.
        bindHeader(news.image_url, news.title, SimpleDateFormat("dd.MM.yyyy - HH:mm").format(news.date_published))
        loadDescription(news.description_long)
    }

    override fun showProgram(program: Program) {
        bindHeader(program.image_url, program.title, program.desc_time)
        loadDescription(program.description)
    }

    override fun showPodcasts(podcasts: List<Podcast>) {
        // Each call appends new WebViews without clearing the container, so repeated calls add
        // more entries.
        for (podcast in podcasts) {
            val podcastWebView = createPodcastWebView()
            lastPodcastWebView = podcastWebView

            // A null base URL loads the podcast body as inline HTML, with no origin of its own.
            podcastWebView.loadDataWithBaseURL(null, podcast.body, "text/html", "UTF-8", null)

            podcastsContainer.addView(podcastWebView)
        }
    }

    private fun createPodcastWebView(): WebView {
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true

        val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        // Half-padding margins go on the left, right and bottom only, so stacked podcasts are
        // spaced by their bottom margins.
        lp.setMargins(resources.getDimensionPixelSize(R.dimen.half_padding), 0,
                resources.getDimensionPixelSize(R.dimen.half_padding),
                resources.getDimensionPixelSize(R.dimen.half_padding))
        webView.layoutParams = lp

        webView.backgroundColor = ContextCompat.getColor(this, R.color.bg_default)

        return webView
    }

    private fun loadDescription(description: String?) {
        // A null description stays null through sanitizeDescription.
        detailsWebView.loadDataWithBaseURL("", sanitizeDescription(description), "text/html", "UTF-8", "")
    }

    private fun bindHeader(imageUrl: String?, title: String?, time: String?) {
        // The memory cache stays on, and RESOURCE stores the transformed, center-cropped image on
        // disk rather than the source.
        GlideApp.with(this).load(imageUrl).centerCrop().skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(backgroundIv)
        timeTv.text = time
        titleTv.text = title
    }

    // Stretches any fixed width in the HTML to the full view width
    private fun sanitizeDescription(description: String?) = description?.replace("width=\"[^\"]*\"".toRegex(), "width=\"100%\"")
}
