/*
 * Property delegate for string settings, all kept in one SharedPreferences file named after the
 * package. init opens that file once and every delegate shares it. Because preferences is
 * lateinit, reading or writing before init throws.
 */
package com.raldalor.baselib.utils

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A text property kept in SharedPreferences under [name]; reads give [default] until a value is
 * saved. [CONSTANTS.init] must run first (BaseApplication.onCreate).
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object CONSTANTS {
        private lateinit var preferences: SharedPreferences

        fun init(context: Context) {
            preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = preferences.getString(name, default as String) as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // apply writes to disk asynchronously, but later reads in the same process see the new
        // value at once.
        preferences.edit().putString(name, value as String).apply()
    }
}
