package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.data.model.TvChannel
import com.example.data.model.SportsEvent

// PLACEHOLDER: to be implemented
@Composable
fun LiveChannelsScreen(onPlayChannel: (TvChannel, List<TvChannel>) -> Unit, onPlaySport: (SportsEvent, List<SportsEvent>) -> Unit) {}
