/*
 * Persists the given settings row through the POS settings DAO.
 */
package com.example.viewmodel

import com.example.data.local.entity.PosSettingsEntity

suspend fun PosViewModel.saveUpdatedSettings(updated: PosSettingsEntity) {
    app.database.posSettingsDao().insertSettings(updated)
}
