package com.example.ui.components

import androidx.compose.runtime.Composable

// PLACEHOLDER: to be implemented
@Composable
fun ConfirmExitDialog(onConfirm: () -> Unit, onCancel: () -> Unit) {}
