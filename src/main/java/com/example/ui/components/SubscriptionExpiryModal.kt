package com.example.ui.components

import androidx.compose.runtime.Composable
import com.example.data.model.UserSession
import com.example.ui.theme.CriaFlixGold

/** Warns that the user's subscription ends soon, with its countdown and end date. */
@Composable
fun SubscriptionExpiryModal(user: UserSession, onDismiss: () -> Unit) = TvDialog(
    icon = AppIcons.Hourglass,
    iconTint = CriaFlixGold,
    title = "Sua assinatura está acabando",
    message = "${user.expirationStatusText}\nSeu plano ${user.subscriptionPlan ?: "VIP"} termina em " +
        "${user.formattedExpirationDate}. Renove para continuar assistindo sem interrupções.",
    confirmText = "Entendi",
    onConfirm = onDismiss,
    onDismiss = onDismiss
)
