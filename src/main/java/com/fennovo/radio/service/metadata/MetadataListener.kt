/*
 * Callback for each new track that the stream's metadata announces.
 */
package com.fennovo.radio.service.metadata

interface MetadataListener {
    fun onTrackInfoChanged(trackInfo: TrackInfo?)
}
