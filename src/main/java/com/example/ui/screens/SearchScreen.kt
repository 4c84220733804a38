/*
 * Runs a debounced search. Each edit to the text field changes query, which restarts a
 * LaunchedEffect. That effect clears results, waits 400 ms and then stores what TmdbClient.search
 * returns. The body derives one of four states from the query and results pair: a prompt, a
 * spinner, a no-result message or a lazy list. A tapped card hands its MediaItem to onSelectMedia.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.MediaItem
import com.example.data.network.TmdbClient
import com.example.ui.components.AppIcons
import com.example.ui.components.MediaCard
import com.example.ui.theme.CriaFlixPurple
import com.example.ui.theme.CriaFlixTextSecondary
import kotlinx.coroutines.delay

/**
 * Searches movies and series a moment after typing stops and lists the results in the order
 * TmdbClient ranks them, each card beside its title, kind, year and rating. A blank query
 * searches nothing.
 */
@Composable
fun SearchScreen(onSelectMedia: (MediaItem) -> Unit) {
    var query by remember { mutableStateOf("") }
    // Null while a search is pending; a failed search shows as no results.
    var results by remember { mutableStateOf<List<MediaItem>?>(null) }
    // Keyed on query, so each keystroke cancels the running coroutine. A query that is still
    // inside delay(400) never searches. Typing "d", "de" and "det" in quick succession sends one
    // request, for "det".
    LaunchedEffect(query) {
        // The reset comes first so the previous query's rows never show under new text. The
        // spinner then covers the wait until the new list arrives.
        results = null
        // Whitespace-only input counts as blank. No request is made and results stays null.
        if (query.isNotBlank()) {
            delay(400)
            // Assigning any non-null list, even an empty one, is what ends the spinner.
            results = TmdbClient.search(query).getOrNull().orEmpty()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text("Pesquisar", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black)
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            placeholder = { Text("Nome do filme ou série") },
            leadingIcon = { Icon(AppIcons.Search, contentDescription = null) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            modifier = Modifier.fillMaxWidth()
        )
        // Copied to a local val so the null check below can smart-cast it. results is a delegated
        // var and cannot be smart-cast itself.
        val list = results
        // Branch order matters. results is also null for blank input, so the isBlank check must
        // precede the null check, or a blank field would spin forever.
        when {
            query.isBlank() -> ScreenMessage(AppIcons.Search, "Digite para buscar filmes e séries")
            list == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = CriaFlixPurple)
            }
            // trim() shapes only the message. The search itself was sent with the untrimmed query.
            list.isEmpty() -> ScreenMessage(AppIcons.Search, "Nenhum resultado para \"${query.trim()}\"")
            else -> LazyColumn(
                contentPadding = PaddingValues(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Keys join the media type and id, so an item of one kind and an item of the other
                // that share id 550 stay distinct. LazyColumn rejects duplicate keys.
                items(list, key = { "${it.mediaType}_${it.id}" }) { item ->
                    Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.CenterVertically) {
                        MediaCard(mediaItem = item, onClick = { onSelectMedia(item) }, width = 200.dp, height = 112.dp)
                        Column {
                            Text(item.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            // When year is null, listOfNotNull drops it, so a yearless film reads
                            // "Filme · ★ 8.0" with no empty segment. The "%.1f" pattern uses the
                            // default locale, so the decimal separator can be a comma.
                            Text(
                                listOfNotNull(if (item.isTv) "Série" else "Filme", item.year, "★ %.1f".format(item.voteAverage))
                                    .joinToString(" · "),
                                color = CriaFlixTextSecondary,
                                fontSize = 13.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
