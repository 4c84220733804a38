package com.example.ui.components

import androidx.compose.runtime.Composable
import com.example.ui.theme.CriaFlixRed

/** Asks before closing the app; "Cancelar" or back keeps it open. */
@Composable
fun ConfirmExitDialog(onConfirm: () -> Unit, onCancel: () -> Unit) = TvDialog(
    icon = AppIcons.Logout,
    iconTint = CriaFlixRed,
    title = "Sair do CriaFlix?",
    message = "Deseja realmente fechar o aplicativo?",
    confirmText = "Sair",
    onConfirm = onConfirm,
    onDismiss = onCancel,
    dismissText = "Cancelar"
)
