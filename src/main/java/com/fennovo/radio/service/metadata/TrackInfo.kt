package com.fennovo.radio.service.metadata

/**
 * What the stream says is playing; album is empty when the stream's title names none.
 */
class TrackInfo(val artist: String, val title: String, val album: String)
