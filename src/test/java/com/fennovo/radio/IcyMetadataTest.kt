/*
 * Opens an OkHttpDataSourceFactory source on a StationStream and reads audio as a player would. It
 * checks that metadata blocks never reach the audio, and that each non-empty new title reaches the
 * listener split into album, artist and title.
 */
package com.fennovo.radio

import android.net.Uri
import android.os.Looper
import com.fennovo.radio.service.metadata.MetadataListener
import com.fennovo.radio.service.metadata.OkHttpDataSourceFactory
import com.fennovo.radio.service.metadata.TrackInfo
import com.google.android.exoplayer2.upstream.DataSpec
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import station.StationStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class IcyMetadataTest {

    @Test
    fun audioComesWithoutMetadataAndEachNewTitleIsSplit() {
        // The source skips the empty title, so only two callbacks are expected.
        val stream = StationStream(listOf("Artist - Title", "", "Album - Artist - Title"))
        val titles = mutableListOf<String>()
        val source = OkHttpDataSourceFactory(OkHttpClient(), "test", null, object : MetadataListener {
            override fun onTrackInfoChanged(trackInfo: TrackInfo?) {
                titles += "${trackInfo!!.album}|${trackInfo.artist}|${trackInfo.title}"
            }
        }).createDataSource()
        source.open(DataSpec(Uri.parse(stream.url)))
        val audio = ByteArrayOutputStream()
        val buffer = ByteArray(1000)
        // Ten intervals of audio force the source across repeated metadata blocks.
        while (audio.size() < 10 * StationStream.META_INT) audio.write(buffer, 0, source.read(buffer, 0, buffer.size))
        source.close()
        stream.stop()
        // The listener is called through a main-thread post, so the looper must run before the
        // titles are checked.
        shadowOf(Looper.getMainLooper()).idle()

        val bytes = audio.toByteArray()
        // Every 384 bytes a frame header begins, and nothing else but zeros lies between them.
        assertTrue(bytes.indices.all { bytes[it] == if (it % 384 < 4) byteArrayOf(-1, -5, -108, -60)[it % 384] else 0 })
        assertEquals(listOf("|Artist|Title", "Album|Artist|Title"), titles)
    }
}
