package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.data.model.UserSession
import com.example.data.model.MediaItem

// PLACEHOLDER: to be implemented
@Composable
fun MyListScreen(user: UserSession?, onSelectMedia: (MediaItem) -> Unit) {}
