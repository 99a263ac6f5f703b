package com.fennovo.radio.network.response

/**
 * Both fields are optional in the body: success stays 0 and result stays null when absent.
 */
class Response<Result> {

    var success: Int = 0

    var result: Result? = null
}
