/*
 * Counts locally stored invoices awaiting sync and calls syncNow only when at least one exists,
 * logging either outcome.
 */
package com.example.viewmodel

/**
 * فحص عدد الفواتير في قاعدة البيانات المحلية التي بانتظار المزامنة
 */
suspend fun PosViewModel.checkPendingInvoices() {
    try {
        val pending = app.database.invoiceDao().getPendingInvoices()
        if (pending.isNotEmpty()) {
            addLog("Found (${pending.size}) pending invoices, starting auto sync...")
            syncNow()
        } else {
            addLog("Network connected, no pending invoices to sync.")
        }
    } catch (e: Exception) {
        addLog("Error checking pending invoices: ${e.message}")
    }
}
