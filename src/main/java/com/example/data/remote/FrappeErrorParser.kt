/*
 * Turns server failures into one readable message and logs the full detail under a single tag.
 * logAndGetErrorMessage handles thrown errors, taking the status code and error body from Retrofit
 * HTTP failures. logAndGetFormatErrorMessage handles a body that arrived but could not be used.
 * Both defer to parseFrappeErrorJson, which tries known error fields in a fixed order and
 * otherwise falls back to the raw text cut to 200 characters.
 */
package com.example.data.remote

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException

object FrappeErrorParser {
    private const val TAG = "FrappeSyncError"

    /**
     * Non-HTTP errors, or HTTP ones whose body could not be read, are described by their message
     * or else the exception class name; the returned text is for the caller, while the log also
     * carries status and raw body.
     */
    fun logAndGetErrorMessage(e: Throwable, contextInfo: String): String {
        var statusCode: Int? = null
        var rawErrorBody: String? = null

        if (e is HttpException) {
            statusCode = e.code()
            try {
                // An OkHttp response body can be consumed only once, so it is read here and the
                // same text is reused for parsing and logging.
                rawErrorBody = e.response()?.errorBody()?.string()
            } catch (ex: Exception) {
                Log.e(TAG, "Failed to read error body", ex)
            }
        }

        val readableMessage = if (rawErrorBody != null) {
            parseFrappeErrorJson(rawErrorBody)
        } else {
            e.message ?: e.javaClass.simpleName
        }

        val logMessage = StringBuilder()
        logMessage.append("Frappe Sync Error [$contextInfo]: $readableMessage")
        if (statusCode != null) {
            logMessage.append(" (HTTP Status: $statusCode)")
        }
        if (rawErrorBody != null) {
            logMessage.append("\nRaw Response Body: $rawErrorBody")
        }

        Log.e(TAG, logMessage.toString(), e)
        return readableMessage
    }

    fun logAndGetFormatErrorMessage(rawResponse: String, contextInfo: String): String {
        val readableMessage = parseFrappeErrorJson(rawResponse)
        Log.e(TAG, "Frappe Format Error [$contextInfo]: $readableMessage\nRaw Response: $rawResponse")
        return readableMessage
    }

    /**
     * Never throws: parse failures are caught and raw text returned. Fields are tried in order
     * _server_messages, exception, message, errors, exception_message, and the first one yielding
     * usable text decides the result.
     */
    fun parseFrappeErrorJson(jsonStr: String): String {
        if (jsonStr.isBlank()) return "Empty response from server"
        // Non-JSON text such as an HTML page is returned as is, or, if 250 characters long, as its
        // first 197 plus "..." for 200 in total.
        if (!jsonStr.trim().startsWith("{") && !jsonStr.trim().startsWith("[")) {
            return if (jsonStr.length > 200) jsonStr.take(197) + "..." else jsonStr
        }

        try {
            // Only objects parse here; a body starting with [ throws and ends in the truncated raw
            // text below.
            val json = JSONObject(jsonStr)
            
            // Parse _server_messages
            if (json.has("_server_messages")) {
                // The value is usually a string holding a JSON array whose entries are
                // JSON-encoded objects, e.g. an entry {"message":"Not permitted"} yields Not
                // permitted; non-object entries are kept as plain text and several messages are
                // joined with newlines.
                val serverMessagesVal = json.getString("_server_messages")
                try {
                    val serverMessagesArray = JSONArray(serverMessagesVal)
                    val messages = mutableListOf<String>()
                    for (i in 0 until serverMessagesArray.length()) {
                        val msgStr = serverMessagesArray.getString(i)
                        try {
                            val msgObj = JSONObject(msgStr)
                            if (msgObj.has("message")) {
                                messages.add(msgObj.getString("message"))
                            }
                        } catch (e: Exception) {
                            messages.add(msgStr)
                        }
                    }
                    // If no entry gave text, parsing continues with the exception field instead of
                    // returning an empty string.
                    if (messages.isNotEmpty()) {
                        return messages.joinToString("\n")
                    }
                } catch (e: Exception) {
                    // Reached when the value did not parse as an array from its string form; it is
                    // then read as a native JSON array, skipping objects without a message key.
                    try {
                        val jsonArr = json.getJSONArray("_server_messages")
                        val messages = mutableListOf<String>()
                        for (i in 0 until jsonArr.length()) {
                            val item = jsonArr.get(i)
                            if (item is JSONObject) {
                                if (item.has("message")) {
                                    messages.add(item.getString("message"))
                                }
                            } else {
                                messages.add(item.toString())
                            }
                        }
                        if (messages.isNotEmpty()) {
                            return messages.joinToString("\n")
                        }
                    } catch (ex: Exception) {
                        // Fall through to the other error fields
                    }
                }
            }

            // Parse exception
            if (json.has("exception")) {
                val exDesc = json.getString("exception")
                if (json.has("exc")) {
                    val excStr = json.getString("exc")
                    // exc is read as a string holding a JSON array and only its first entry is
                    // appended, e.g. exception ValidationError with exc ["Traceback..."] gives
                    // "ValidationError: Traceback...".
                    try {
                        val excArray = JSONArray(excStr)
                        if (excArray.length() > 0) {
                            val firstEntry = excArray.getString(0)
                            return "$exDesc: $firstEntry"
                        }
                    } catch (ex: Exception) {
                        // When exc is plain text, its last non-blank line is appended only if it
                        // contains Exception or Error; otherwise exDesc alone is returned.
                        val lines = excStr.split("\n").filter { it.isNotBlank() }
                        if (lines.isNotEmpty()) {
                            val lastLine = lines.last()
                            if (lastLine.contains("Exception") || lastLine.contains("Error")) {
                                return "$exDesc: " + lastLine.trim()
                            }
                        }
                    }
                }
                return exDesc
            }

            // Parse message
            if (json.has("message")) {
                val msg = json.get("message")
                // An object yields its description, else its title; one with neither, or a number
                // or other type, falls through to errors.
                if (msg is JSONObject) {
                    val description = msg.optString("description", "")
                    if (description.isNotEmpty()) return description
                    val title = msg.optString("title", "")
                    if (title.isNotEmpty()) return title
                } else if (msg is String) {
                    return msg
                }
            }

            // Parse errors
            if (json.has("errors")) {
                val errors = json.get("errors")
                // Only the first entry counts; an object entry without a message falls through to
                // exception_message.
                if (errors is JSONArray && errors.length() > 0) {
                    val firstError = errors.get(0)
                    if (firstError is JSONObject) {
                        val message = firstError.optString("message", "")
                        if (message.isNotEmpty()) return message
                    } else {
                        return firstError.toString()
                    }
                } else if (errors is JSONObject) {
                    return errors.toString()
                }
            }

            // Parse exception_message directly
            if (json.has("exception_message")) {
                return json.getString("exception_message")
            }

        } catch (e: Exception) {
            // Not valid JSON or failure
        }

        // Reached when no field matched or the JSON was malformed.
        return if (jsonStr.length > 200) jsonStr.take(197) + "..." else jsonStr
    }
}
