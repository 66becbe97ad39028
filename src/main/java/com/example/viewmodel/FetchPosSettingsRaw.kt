/*
 * Reads the POS settings response body into one string, unparsed.
 */
package com.example.viewmodel

import com.example.data.remote.FrappeApi

suspend fun fetchPosSettingsRaw(api: FrappeApi): String {
    return api.getPosSettings().string()
}
