package com.example.ui.pos

import android.content.Context

import com.example.AramPosApp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Clears the stored settings, then deletes all database tables on the IO dispatcher. */
internal suspend fun clearAppData(context: Context) {
    val app = context.applicationContext as AramPosApp
    app.settingsManager.clear()
    // Room rejects clearAllTables on the main thread, so it runs on IO.
    withContext(Dispatchers.IO) {
        app.database.clearAllTables()
    }
}
