/*
 * Holds the API base address (from the "station.api" system property, otherwise a built-in
 * default) and the HTTP timeouts in seconds.
 */
package com.fennovo.radio.network

class RetrofitConfig {
    companion object {
        val BASE_ENDPOINT = System.getProperty("station.api", "https://station.example/api/v1/")
        val CONNECTION_TIMEOUT_SECONDS = 10L
        val READ_TIMEOUT_SECONDS = 60L
        val WRITE_TIMEOUT_SECONDS = 60L
    }
}
