package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.data.model.UserSession

// PLACEHOLDER: to be implemented
@Composable
fun ProfileScreen(user: UserSession?, onLogout: () -> Unit) {}
