package com.fennovo.radio.network

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log

import com.google.a.j
import com.google.a.k
import com.google.a.l
import com.google.a.p
import com.google.a.q
import com.google.a.r
import com.google.a.s

import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.b.a.b_2
import org.b.a.f_2

/**
 * Reads and writes Date as text in the TIMESTAMP pattern.
 */
@SuppressLint("SimpleDateFormat")
class DateTimeGsonParser : k<Date>, s<Date> {

    companion object {
        private var TAG = "DateTimeGsonParser"
    }

    /**
     * Milliseconds are followed directly by a zone offset.
     */
    private val TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"

    override fun deserialize(
        json: l,
        typeOfT: Type,
        context: j
    ): Date? {
        try {
            if (TextUtils.isEmpty(json.b())) return null
        } catch (ex: ParseException) {
            Log.e(TAG, "Deserialization error: $ex")
            throw p("Cannot parse deserialize date from JSON")
        }
        // An empty value gives null, and so does text that does not match TIMESTAMP; neither case
        // throws.
        return try {
            // A new SimpleDateFormat per call, since instances are not thread-safe.
            val df = SimpleDateFormat(TIMESTAMP)
            df.timeZone = TimeZone.getDefault()
            df.parse(json.b())
        } catch (ex: ParseException) {
            null
        }
    }

    override fun serialize(src: Date, typeOfSrc: Type, context: r): l {
        return q(b_2(src.time, f_2.a())
            .a(f_2.a).a(TIMESTAMP))
    }
}
