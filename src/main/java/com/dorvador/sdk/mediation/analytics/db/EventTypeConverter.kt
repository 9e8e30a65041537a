/*
 * Lets Room store Event values as JSON text using Gson: it serialises an Event on write and parses
 * it back on read.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.room.TypeConverter
import com.dorvador.sdk.mediation.analytics.Event
import com.google.gson.Gson

class EventTypeConverter {

    private val gson = Gson()

    @TypeConverter
    fun fromEvent(event: Event): String = gson.toJson(event)

    @TypeConverter
    fun toEvent(eventString: String): Event = gson.fromJson(eventString, Event::class.java)
}
