package com.example.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.data.model.MediaItem

// PLACEHOLDER: to be implemented
@Composable
fun MediaRow(heading: String, items: List<MediaItem>, onMediaClick: (MediaItem) -> Unit, icon: Painter? = null, itemWidth: Dp = 230.dp, itemHeight: Dp = 130.dp, showProgress: Boolean = false, showRanking: Boolean = false) {}
