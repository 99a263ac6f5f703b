/*
 * ExoPlayer reads through an IcyDataSource. open makes the HTTP call and learns the metadata
 * interval, read hands out audio while stepping over each metadata block, and close releases the
 * response. Parsing runs on whatever thread calls read, and only the listener call moves to the
 * main thread.
 */
package com.fennovo.radio.service.metadata

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.TransferListener
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import java.io.DataInputStream
import java.io.IOException

/**
 * Makes data sources that read a stream through OkHttp asking for ICY metadata. The player gets only
 * the audio bytes; each new StreamTitle reaches the metadata listener, on the main thread, as a TrackInfo.
 */
class OkHttpDataSourceFactory(
    private val callFactory: Call.Factory,
    private val userAgent: String,
    private val transferListener: TransferListener?,
    private val metadataListener: MetadataListener
) : DataSource.Factory {

    override fun createDataSource(): DataSource {
        val dataSource = IcyDataSource()
        transferListener?.let(dataSource::addTransferListener)
        return dataSource
    }

    private inner class IcyDataSource : BaseDataSource(true) {
        private val mainHandler = Handler(Looper.getMainLooper())
        private var dataSpec: DataSpec? = null
        private var response: Response? = null
        private var input: DataInputStream? = null
        /** Audio bytes between two metadata blocks; 0 when the stream sends none. */
        private var metaInt = 0
        /**
         * Audio bytes still to hand out before the next metadata block.
         */
        private var audioLeft = 0
        /**
         * The last title passed on; a block repeating it sends nothing.
         */
        private var lastTitle = ""

        override fun open(dataSpec: DataSpec): Long {
            transferInitializing(dataSpec)
            val request = Request.Builder().url(dataSpec.uri.toString())
                .header("User-Agent", userAgent)
                .header("Icy-MetaData", "1")
                .build()
            // The call blocks until headers arrive. A non-2xx answer is closed and turned into an
            // IOException.
            val response = callFactory.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                throw IOException("Stream answered HTTP ${response.code()}")
            }
            this.response = response
            this.dataSpec = dataSpec
            input = DataInputStream(response.body()!!.byteStream())
            // A missing or non-numeric icy-metaint header gives 0, and read then passes every byte
            // through untouched.
            metaInt = response.header("icy-metaint")?.toIntOrNull() ?: 0
            audioLeft = metaInt
            transferStarted(dataSpec)
            return C.LENGTH_UNSET.toLong()
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            if (length == 0) return 0
            val input = input!!
            // Once a full interval of audio has gone out, the next bytes are a metadata block,
            // which is consumed before any more audio.
            if (metaInt > 0 && audioLeft == 0) {
                readMetadata(input)
                audioLeft = metaInt
            }
            // Capping at audioLeft keeps one read from running into a block: with 500 bytes left
            // and a length of 1000, at most 500 are read.
            val read = input.read(buffer, offset, if (metaInt > 0) minOf(length, audioLeft) else length)
            if (read == -1) return C.RESULT_END_OF_INPUT
            audioLeft -= read
            bytesTransferred(read)
            return read
        }

        /**
         * A block is one length byte, in 16-byte units, then text such as StreamTitle='Artist - Title';
         */
        private fun readMetadata(input: DataInputStream) {
            // At end of stream read gives -1, so size is -16 and nothing is read; the audio read
            // that follows then reports end of input. A length byte of 2 means a 32-byte block.
            val size = input.read() * 16
            if (size <= 0) return
            val block = ByteArray(size)
            input.readFully(block)
            val title = Regex("StreamTitle='(.*?)';").find(String(block, Charsets.UTF_8))?.groupValues?.get(1)
            if (title.isNullOrEmpty() || title == lastTitle) return
            lastTitle = title
            val info = trackInfo(title)
            mainHandler.post { metadataListener.onTrackInfoChanged(info) }
        }

        /** "Title", "Artist - Title" or "Album - Artist - Title". */
        private fun trackInfo(streamTitle: String): TrackInfo {
            // With limit 3, a fourth part stays in the title: "A - B - C - D" gives album A,
            // artist B and title "C - D".
            val parts = streamTitle.split(" - ", limit = 3)
            return when (parts.size) {
                1 -> TrackInfo("", parts[0], "")
                2 -> TrackInfo(parts[0], parts[1], "")
                else -> TrackInfo(parts[1], parts[2], parts[0])
            }
        }

        override fun getUri(): Uri? = dataSpec?.uri

        override fun close() {
            input = null
            response?.close()
            response = null
            // transferEnded is reported only for a source that opened. Closing after a failed
            // open, or closing twice, reports nothing.
            if (dataSpec != null) {
                dataSpec = null
                transferEnded()
            }
        }
    }
}
