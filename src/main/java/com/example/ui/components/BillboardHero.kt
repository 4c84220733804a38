package com.example.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.example.data.model.MediaItem

// PLACEHOLDER: to be implemented
@Composable
fun BillboardHero(item: MediaItem?, onPlayClick: (MediaItem) -> Unit, onInfoClick: (MediaItem) -> Unit, focusRequester: FocusRequester) {}
