package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.data.model.MediaItem

// PLACEHOLDER: to be implemented
@Composable
fun SearchScreen(onSelectMedia: (MediaItem) -> Unit) {}
