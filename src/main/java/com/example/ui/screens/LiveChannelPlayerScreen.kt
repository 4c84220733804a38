package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.data.model.TvChannel
import com.example.data.model.SportsEvent

// PLACEHOLDER: to be implemented
@Composable
fun LiveChannelPlayerScreen(channel: TvChannel?, sport: SportsEvent?, allChannels: List<TvChannel>, allSports: List<SportsEvent>, onClose: () -> Unit) {}
