/*
 * Holds the server address, API key and secret, user email and language.
 */
package com.example.data.local

data class PosConnection(
    val baseUrl: String,
    val apiKey: String,
    val apiSecret: String,
    val userEmail: String,
    val language: String,
)
