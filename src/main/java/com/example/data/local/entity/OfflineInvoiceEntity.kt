/*
 * Holds one invoice made offline: its items as a JSON string, totals, payment split, creation time
 * and sync outcome.
 */
package com.example.data.local.entity

/**
 * Only the sync status, synced invoice name, sync error and QR string are var, so those four can
 * change on an existing instance.
 */
data class OfflineInvoiceEntity(
    val localId: String,
    val customerName: String,
    val itemsJson: String,
    val taxEnabled: Boolean,
    val modeOfPayment: String,
    val grandTotal: Double,
    val netTotal: Double,
    val taxAmount: Double,
    val createdAt: Long,
    var syncStatus: String,
    var syncedInvoiceName: String? = null,
    var syncError: String? = null,
    val posProfile: String?,
    var ksaEinvQr: String? = null,
    val cashAmount: Double? = null,
    val networkAmount: Double? = null
)
