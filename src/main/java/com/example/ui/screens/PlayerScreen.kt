package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.data.model.UserSession
import com.example.data.model.MediaItem

// PLACEHOLDER: to be implemented
@Composable
fun PlayerScreen(media: MediaItem, initialSeason: Int?, initialEpisode: Int?, initialEpisodeTitle: String?, user: UserSession?, onClose: () -> Unit, onPlayNext: (Int, Int, String?) -> Unit) {}
