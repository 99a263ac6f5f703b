/*
 * Gson adapter that converts Date fields to and from text in one shared pattern with milliseconds
 * and a zone field. Reading parses in the device default zone and yields null for empty or
 * unparsable strings instead of failing the whole document. Writing converts the instant to UTC
 * with Joda-Time before formatting.
 */
package com.fennovo.radio.network

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

@SuppressLint("SimpleDateFormat")
class DateTimeGsonParser : JsonDeserializer<Date>, JsonSerializer<Date> {

    companion object {
        private var TAG = "DateTimeGsonParser"
    }

    /**
     * The same letters are read by SimpleDateFormat when parsing and by Joda-Time when formatting.
     */
    private val TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Date? {
        try {
            // An empty string gives a null field rather than a parse attempt.
            if (TextUtils.isEmpty(json.asString)) return null
        } catch (ex: ParseException) {
            Log.e(TAG, "Deserialization error: $ex")
            throw JsonParseException("Cannot parse deserialize date from JSON")
        }
        return try {
            // A new SimpleDateFormat on each call keeps its mutable state out of calls that run at
            // the same time.
            val df = SimpleDateFormat(TIMESTAMP)
            df.timeZone = TimeZone.getDefault()
            df.parse(json.asString)
        } catch (ex: ParseException) {
            // Unparsable text becomes a null Date, so a single bad value does not abort the
            // surrounding parse.
            null
        }
    }

    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(DateTime(src.time, DateTimeZone.getDefault())
            .withZone(DateTimeZone.UTC).toString(TIMESTAMP))
    }
}
