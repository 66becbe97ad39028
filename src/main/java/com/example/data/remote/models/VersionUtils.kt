package com.example.data.remote.models

object VersionUtils {
    /**
     * يقارن رقمَي إصدار بصيغة (x.y.z أو x.y) ويرجع true إذا كان latest أحدث من current
     */
    fun isNewerVersion(latest: String?, current: String): Boolean {
        if (latest.isNullOrBlank()) return false
        val l = latest.trim().removePrefix("v").removePrefix("V")
        val c = current.trim().removePrefix("v").removePrefix("V")
        if (l == c) return false
        return try {
            // Each dot-separated part keeps only its leading digits, and a part with none becomes 0.
            // So "1.10" against "1.9" compares [1, 10] with [1, 9], and 1.10 is newer.
            val lParts = l.split(".").map {
                it.takeWhile { char -> char.isDigit() }.toIntOrNull() ?: 0
            }
            val cParts = c.split(".").map {
                it.takeWhile { char -> char.isDigit() }.toIntOrNull() ?: 0
            }
            // Missing trailing parts count as 0, so "1.2" and "1.2.0" are equal and give false.
            val maxLen = maxOf(lParts.size, cParts.size)
            for (i in 0 until maxLen) {
                val lVal = lParts.getOrElse(i) { 0 }
                val cVal = cParts.getOrElse(i) { 0 }
                if (lVal > cVal) return true
                if (lVal < cVal) return false
            }
            false
        } catch (e: Exception) {
            l != c // Fallback to string comparison
        }
    }

    /**
     * يتحقق مما إذا كان إصدار التطبيق الحالي أقل من الحد الأدنى للإصدار المسموح
     */
    fun isBelowMinVersion(minVersion: String?, current: String): Boolean {
        if (minVersion.isNullOrBlank()) return false
        // True only when minVersion is strictly newer than current; an equal version is allowed.
        return isNewerVersion(minVersion, current)
    }

    /**
     * يفتح رابط التحميل في متصفح الأندرويد
     */
    fun openDownloadLink(context: android.content.Context, url: String?) {
        if (url.isNullOrBlank()) {
            android.widget.Toast.makeText(context, "رابط التحميل غير متوفر / Download link unavailable", android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        try {
            val validUrl = url.trim()
            // A value without an http or https scheme is assumed to be https.
            val correctUrl = if (validUrl.startsWith("http://") || validUrl.startsWith("https://")) {
                validUrl
            } else {
                "https://$validUrl"
            }
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(correctUrl))
            // Needed when context is not an Activity; otherwise startActivity throws.
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            android.widget.Toast.makeText(context, "تعذر فتح الرابط: ${e.localizedMessage}", android.widget.Toast.LENGTH_LONG).show()
        }
    }
}
