/*
 * Binds to an external printer service through Android's bound-service mechanism, holds the
 * returned interface and a connection state flow, and can run a diagnostic report. bind() starts
 * the binding; the ServiceConnection callbacks then set or clear printerService and isConnected,
 * and unbind() clears both itself. Every message in the class goes through log(), which writes to
 * Logcat and forwards to the optional logCallback so a UI can show progress. runDiagnostic()
 * reports device, permission, package and service-action details, then calls bind() again when no
 * service is held.
 */
package com.example.printer

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.jalvarex.iposprinterservice.JalvaRexService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PrinterManager(private val context: Context) {
    var printerService: JalvaRexService? = null
        private set
    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected

    /**
     * Receives each message passed to log(), besides Logcat; leaving it null only skips the
     * forwarding.
     */
    var logCallback: ((String) -> Unit)? = null
    /**
     * True once any bindService call has returned true, until a successful unbind; unbind() relies
     * on it so unbindService is only called for a registered binding.
     */
    private var isBound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // printerService is set only here and cleared in onServiceDisconnected and unbind, so
            // callers check it for null before printing.
            printerService = JalvaRexService.Stub.asInterface(service)
            _isConnected.value = true
            log("🟢 Printer Connected successfully / تم الاتصال بالطابعة بنجاح: $name")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            printerService = null
            _isConnected.value = false
            log("🔴 Printer Disconnected / تم قطع الاتصال بالطابعة: $name")
        }
    }

    private fun log(message: String) {
        Log.d("PrinterManager", message)
        logCallback?.invoke(message)
    }

    fun bind() {
        log("🔌 Attempting to bind to printer service...")
        val intent = Intent().apply {
            setPackage("com.jalvarex.iposprinterservice")
            action = "com.jalvarex.printerservice"
            // Package plus class name make the intent explicit, which bindService requires on
            // current Android versions.
            setClassName("com.jalvarex.iposprinterservice", "com.jalvarex.iposprinterservice.JalvaRexService")
        }
        try {
            val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            // ORing keeps an earlier success: if the first bind returned true and a later
            // reconnect from runDiagnostic returns false, isBound stays true so unbind() still
            // releases the first binding.
            isBound = isBound || bound
            log("🔄 bindService initiated. Return value / نتيجة الربط: $bound")
            if (!bound) {
                log("⚠️ Warning: bindService returned false. The service app 'com.jalvarex.iposprinterservice' might not be installed, or lacks permissions.")
            }
        } catch (e: Exception) {
            log("❌ Error during bindService: ${e.message}")
        }
    }

    fun unbind() {
        // Unbinds whatever bind left registered, also a bind still waiting for onServiceConnected
        // or a service that has disconnected.
        if (isBound) {
            try {
                context.unbindService(connection)
                // The system does not call onServiceDisconnected after an explicit unbind, so the
                // service reference and connection flow are reset here; if unbindService throws,
                // none of this state changes.
                isBound = false
                printerService = null
                _isConnected.value = false
                log("🔌 Printer service unbound successfully.")
            } catch (e: Exception) {
                log("❌ Error during unbindService: ${e.message}")
            }
        }
    }

    fun runDiagnostic() {
        log("🔍 Starting Printer Diagnostics / بدء تشخيص الطابعة...")
        log("========================================")
        
        // 1. Device details
        log("📱 Brand: ${Build.BRAND}")
        log("📱 Manufacturer: ${Build.MANUFACTURER}")
        log("📱 Model: ${Build.MODEL}")
        log("📱 OS: Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        log("----------------------------------------")

        // 2. Permissions
        val permission = "com.jalvarex.permission.PRINTER"
        // With no incoming IPC call in progress, this checks the permission held by this app
        // itself.
        val permStatus = context.checkCallingOrSelfPermission(permission)
        log("🔑 Permission '$permission': ${if (permStatus == PackageManager.PERMISSION_GRANTED) "GRANTED 🟢" else "DENIED 🔴"}")

        // 3. List potentially matching packages
        log("🔎 Scanning installed packages for matches...")
        val pm = context.packageManager
        // A failing package query is treated as an empty list, so the scan reports no matches
        // instead of ending the diagnostic.
        val packages = try {
            pm.getInstalledPackages(0)
        } catch (e: Exception) {
            log("❌ Error listing packages: ${e.message}")
            emptyList()
        }
        // Plain substring checks on the lowercased name, so short keywords such as "gp" also match
        // unrelated packages that merely contain those letters.
        val printPackages = packages.filter { pkg ->
            val name = pkg.packageName.lowercase()
            name.contains("print") || 
            name.contains("printerservice") || 
            name.contains("woyou") || 
            name.contains("ipos") || 
            name.contains("gp") || 
            name.contains("rongta") || 
            name.contains("telpo") || 
            name.contains("sunmi")
        }

        if (printPackages.isEmpty()) {
            log("⚠️ No packages matching keywords were found installed.")
        } else {
            printPackages.forEach { pkg ->
                log("📦 Found Package: ${pkg.packageName} (v${pkg.versionName ?: "N/A"})")
            }
        }

        // 4. Query for possible service intent actions
        val actionsToQuery = listOf(
            "com.jalvarex.printerservice",
            "woyou.aidlservice.jiuqi.getInterface",
            "com.gprinter.aidl.GpPrintService"
        )
        log("----------------------------------------")
        log("🔎 Querying package manager for service intents...")
        for (action in actionsToQuery) {
            val intent = Intent(action)
            val resolveInfos = try {
                // Each action is queried on its own; an error for one is logged and counted as no
                // match, and the loop continues.
                pm.queryIntentServices(intent, 0)
            } catch (e: Exception) {
                log("❌ Error querying $action: ${e.message}")
                emptyList()
            }
            if (resolveInfos.isNotEmpty()) {
                log("✨ Action '$action' is SUPPORTED by:")
                resolveInfos.forEach { ri ->
                    val si = ri.serviceInfo
                    log("   -> Class: ${si.packageName}/${si.name}")
                }
            } else {
                log("❌ Action '$action' is not registered by any app.")
            }
        }
        log("----------------------------------------")
        
        if (printerService == null) {
            log("🔴 Connection Status: NOT CONNECTED 🔴")
            log("⚡ Attempting reconnection now...")
            bind()
        } else {
            log("🟢 Connection Status: CONNECTED 🟢")
        }
        log("========================================")
        log("🏁 Diagnostics completed / انتهى التشخيص")
    }

}
