/*
 * Extension properties for the details activity's views. Each access calls findViewById again, and
 * because the types are non-null, an id missing from the current layout makes the access throw.
 */
package kotlinx.android.synthetic.main.activity_details

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fennovo.radio.R

// The views of layout/activity_details, by id.
val Activity.backgroundIv: ImageView get() = findViewById(R.id.backgroundIv)
val Activity.timeTv: TextView get() = findViewById(R.id.timeTv)
val Activity.titleTv: TextView get() = findViewById(R.id.titleTv)
val Activity.detailsWebView: WebView get() = findViewById(R.id.detailsWebView)
val Activity.podcastsContainer: LinearLayout get() = findViewById(R.id.podcastsContainer)
val Activity.footer: View get() = findViewById(R.id.footer)
val Activity.footerMetadataTv: TextView get() = findViewById(R.id.footerMetadataTv)
/**
 * The play and pause buttons are typed as plain Views, so only View calls such as click listeners
 * apply to them.
 */
val Activity.footerPlayButton: View get() = findViewById(R.id.footerPlayButton)
val Activity.footerPauseButton: View get() = findViewById(R.id.footerPauseButton)
