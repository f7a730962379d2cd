/*
 * Sends one JSON POST and pairs the HTTP status with the reply text, so tests can check both on
 * success and on failure.
 */
package com.lordarex.moneris_payment

import java.net.HttpURLConnection
import java.net.URL

/** POSTs a JSON body; answers the status code and the body. */
fun post(url: String, json: String): Pair<Int, String> {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.readTimeout = 30_000
    connection.setRequestProperty("Content-Type", "application/json")
    connection.outputStream.use { it.write(json.toByteArray()) }
    // For status 400 and above HttpURLConnection's inputStream throws, so those bodies are read
    // from errorStream.
    val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
    return connection.responseCode to stream.bufferedReader().use { it.readText() }
}
