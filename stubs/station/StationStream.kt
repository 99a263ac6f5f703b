// Stand-in for the station's stream, which cannot be reached from here: an HTTP stream on this machine
// of silent MPEG audio (128 kbit/s, 48 kHz, mono), paced in real time after a first burst, with ICY
// metadata (icy-metaint, StreamTitle) for a client that sends Icy-MetaData: 1. The titles are taken in
// turn, each for a few blocks.
package station

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress

class StationStream(private val titles: List<String>, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/stream"

    init {
        server.executor = java.util.concurrent.Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/stream") { exchange ->
            val icy = exchange.requestHeaders.getFirst("Icy-MetaData") == "1"
            exchange.responseHeaders.add("Content-Type", "audio/mpeg")
            if (icy) exchange.responseHeaders.add("icy-metaint", "$META_INT")
            exchange.sendResponseHeaders(200, 0)
            try {
                exchange.responseBody.use { out ->
                    var block = 0
                    while (true) {
                        out.write(AUDIO)
                        if (icy) out.write(metadata(titles[block / BLOCKS_PER_TITLE % titles.size]))
                        out.flush()
                        if (++block > BURST_BLOCKS) Thread.sleep(FRAMES_PER_BLOCK * 24L)
                    }
                }
            } catch (e: IOException) {
                // the listener went away
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun metadata(title: String): ByteArray {
        val text = "StreamTitle='$title';".toByteArray()
        val units = (text.size + 15) / 16
        return byteArrayOf(units.toByte()) + text.copyOf(units * 16)
    }

    companion object {
        /** One frame lasts 24 ms: its 4-byte header, then zeros (no audio data, so silence). */
        private val FRAME = ByteArray(384).also { byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x94.toByte(), 0xC4.toByte()).copyInto(it) }
        private const val FRAMES_PER_BLOCK = 16
        const val META_INT = 384 * FRAMES_PER_BLOCK
        private val AUDIO = ByteArray(META_INT) { FRAME[it % FRAME.size] }
        private const val BURST_BLOCKS = 8
        private const val BLOCKS_PER_TITLE = 4
    }
}
