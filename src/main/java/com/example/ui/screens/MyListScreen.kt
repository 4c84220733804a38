/*
 * Loads the user's saved titles once per user id and shows one of three states: a spinner while
 * the load runs, a message when the list is empty, or a count line above a grid of clickable
 * cards. A card click passes its item straight to onSelectMedia, and the screen holds no state
 * besides the loaded list.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.MediaItem
import com.example.data.model.UserSession
import com.example.data.network.NeonDbClient
import com.example.ui.components.AppIcons
import com.example.ui.components.MediaCard
import com.example.ui.theme.CriaFlixPurple
import com.example.ui.theme.CriaFlixTextSecondary

/** The user's saved titles from the database as a grid of cards, or a message when there are none. */
@Composable
fun MyListScreen(user: UserSession?, onSelectMedia: (MediaItem) -> Unit) {
    // Null while loading; a failed load shows as an empty list.
    var items by remember { mutableStateOf<List<MediaItem>?>(null) }
    // The effect is keyed on the id, so the load runs again when another user signs in. Until that
    // load finishes the previous list stays on screen, because items is not reset to null. A null
    // user skips the call and ends on the empty message, not the spinner.
    LaunchedEffect(user?.id) {
        items = user?.let { NeonDbClient.getMyList(it.id).getOrNull() }.orEmpty()
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 20.dp)) {
        Text("Minha Lista", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black)
        // Copied to a local so the null and empty checks below can smart-cast, which a delegated
        // property does not allow.
        val list = items
        when {
            list == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = CriaFlixPurple)
            }
            list.isEmpty() -> ScreenMessage(
                AppIcons.MyList,
                "Sua lista está vazia.\nAdicione filmes e séries pelos detalhes de um título."
            )
            else -> {
                // Uses the singular only for exactly one title; 3 titles give "3 títulos salvos".
                Text(
                    if (list.size == 1) "1 título salvo" else "${list.size} títulos salvos",
                    color = CriaFlixTextSecondary,
                    fontSize = 12.sp
                )
                // Fits as many columns of at least 220dp as the width allows, matching the card
                // width below.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(220.dp),
                    contentPadding = PaddingValues(vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The key joins type and id, so a movie and a series that share an id stay
                    // separate items.
                    items(list, key = { "${it.mediaType}_${it.id}" }) { item ->
                        MediaCard(mediaItem = item, onClick = { onSelectMedia(item) }, width = 220.dp, height = 125.dp)
                    }
                }
            }
        }
    }
}
