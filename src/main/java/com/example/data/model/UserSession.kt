/*
 * Holds a signed-in user's profile and subscription fields and derives VIP state and expiry
 * wording from them. The day count parses the end date as an ISO instant or, failing that, as its
 * leading date part. The expiry check and the status text both build on that count.
 */
package com.example.data.model

import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit

data class UserSession(
    val id: Int,
    val username: String,
    val email: String?,
    val name: String?,
    val image: String?,
    val isVip: Boolean,
    val subscriptionStatus: String?,
    val subscriptionEndDate: String?,
    val subscriptionPlan: String?
) {
    /**
     * A VIP with no status counts as active; otherwise only "active" or "trial", in any letter
     * case, qualify.
     */
    val isVipActive: Boolean
        get() = isVip && (subscriptionStatus == null || subscriptionStatus.equals("active", ignoreCase = true) || subscriptionStatus.equals("trial", ignoreCase = true))

    val displayName: String
        get() = name?.takeIf { it.isNotBlank() } ?: username

    val daysUntilExpiration: Long?
        get() {
            if (subscriptionEndDate == null) return null
            return try {
                val instant = Instant.parse(subscriptionEndDate)
                // Counts whole days, so an instant 36 hours ahead gives 1 and one well past gives
                // a negative count.
                ChronoUnit.DAYS.between(Instant.now(), instant)
            } catch (_: Exception) {
                // Not a full ISO instant; fall back to the leading yyyy-MM-dd part
                try {
                    // A date followed by a space and a time fails the instant parse, but its
                    // yyyy-MM-dd prefix still parses here.
                    val cleanDate = subscriptionEndDate.take(10)
                    val date = LocalDate.parse(cleanDate)
                    val today = LocalDate.now()
                    ChronoUnit.DAYS.between(today, date)
                } catch (_: Exception) {
                    // Text that neither parse accepts yields null, so callers treat the date as
                    // unknown.
                    null
                }
            }
        }

    fun isExpiringSoon(thresholdDays: Long = 2): Boolean {
        if (!isVip) return false
        val days = daysUntilExpiration ?: return false
        // Past dates (negative counts) and unknown dates both return false.
        return days in 0..thresholdDays
    }

    val formattedExpirationDate: String
        get() {
            if (subscriptionEndDate == null) return "Vitalício"
            return try {
                val cleanDate = subscriptionEndDate.take(10)
                val parts = cleanDate.split("-")
                // Reorders yyyy-MM-dd into dd/MM/yyyy.
                if (parts.size == 3) {
                    "${parts[2]}/${parts[1]}/${parts[0]}"
                } else {
                    cleanDate
                }
            } catch (_: Exception) {
                subscriptionEndDate
            }
        }

    val expirationStatusText: String
        get() {
            val days = daysUntilExpiration
            val endDateKey = subscriptionEndDate
            return when {
                endDateKey == null || endDateKey.isBlank() -> "Plano Contínuo / Vitalício"
                // A non-blank end date that failed to parse shows only its formatted text.
                days == null -> "Válido até ${formattedExpirationDate}"
                days < 0 -> "Expirada há ${-days} dia(s)"
                days == 0L -> "Vence hoje!"
                days == 1L -> "Vence amanhã (1 dia restante)"
                else -> "Faltam $days dias para vencer"
            }
        }
}
