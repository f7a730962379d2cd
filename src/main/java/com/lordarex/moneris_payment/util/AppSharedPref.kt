package com.lordarex.moneris_payment.util

import android.content.Context
import android.content.SharedPreferences

/** The app's stored settings, one instance over one SharedPreferences file. */
class AppSharedPref private constructor(context: Context) {
    /**
     * The application context lets the singleton outlive whichever service or activity asked
     * first.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /** The token the Clover device issued when it was paired; null until then. */
    var authToken: String?
        get() = prefs.getString(KEY_AUTH_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_AUTH_TOKEN, value).apply()

    /** host:port of the scale; by default a scale on this machine. */
    var scaleAddress: String
        get() = prefs.getString(KEY_SCALE_ADDRESS, null) ?: "localhost:5002"
        set(value) = prefs.edit().putString(KEY_SCALE_ADDRESS, value).apply()

    companion object {
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_SCALE_ADDRESS = "scale_address"

        // Volatile together with the second null check makes every thread see the same single,
        // fully built instance.
        @Volatile
        private var instance: AppSharedPref? = null

        @JvmStatic
        fun getInstance(context: Context): AppSharedPref =
            instance ?: synchronized(this) { instance ?: AppSharedPref(context).also { instance = it } }
    }
}
