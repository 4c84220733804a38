package com.example.ui.components

import androidx.compose.runtime.Composable
import com.example.data.model.UserSession

// PLACEHOLDER: to be implemented
@Composable
fun SubscriptionExpiryModal(user: UserSession, onDismiss: () -> Unit) {}
