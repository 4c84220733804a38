/*
 * Passes through NeonDbClient.getDailyTop10's Result unchanged, so callers handle any failure.
 */
package com.example.ui.screens

import com.example.data.model.MediaItem

suspend fun fetchDailyTop10(): Result<List<MediaItem>> = com.example.data.network.NeonDbClient.getDailyTop10()
