package com.example.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.data.model.MediaItem

// PLACEHOLDER: to be implemented
@Composable
fun MediaCard(mediaItem: MediaItem, onClick: () -> Unit, width: Dp = 220.dp, height: Dp = 125.dp) {}
