/*
 * Loads the session user's watch progress into the given Compose state list.
 */
package com.example.ui.screens

import com.example.data.model.MediaItem
import com.example.data.model.UserSession

suspend fun loadContinueWatching(userSession: UserSession, continueWatching: androidx.compose.runtime.MutableState<List<MediaItem>>) {
    val progressRes = com.example.data.network.NeonDbClient.getUserWatchProgress(userSession.id)
    // On failure the state keeps its previous list and the error is discarded.
    if (progressRes.isSuccess) {
        continueWatching.value = progressRes.getOrThrow()
    }
}
