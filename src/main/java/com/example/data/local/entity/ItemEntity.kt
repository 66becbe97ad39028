package com.example.data.local.entity

import java.util.Locale

data class ItemEntity(
    val name: String,
    val itemName: String,
    val image: String?,
    val price: Double,
    val itemNameAr: String? = null,  // Arabic translation
    val itemNameEn: String? = null,  // English translation
    val itemNameUr: String? = null,  // Urdu translation
    val itemNameBn: String? = null   // Bangla translation
) {
    fun getTranslatedName(localeString: String): String {
        // Use the primary language tag of the first locale, e.g. "ar-SA,en" -> "ar"
        val language = if (localeString.isBlank()) {
            Locale.getDefault().language
        } else {
            // Only "-" separates subtags, so "ur_PK" matches no branch and gets the English name.
            localeString.split(",")[0].split("-")[0]
        }
        // Unlisted languages use the English name; a missing translation falls back to itemName.
        return when (language) {
            "ar" -> itemNameAr ?: itemName
            "en" -> itemNameEn ?: itemName
            "ur" -> itemNameUr ?: itemName
            "bn" -> itemNameBn ?: itemName
            else -> itemNameEn ?: itemName
        }
    }
}
