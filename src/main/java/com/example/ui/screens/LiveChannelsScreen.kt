/*
 * Browses live channels and sports events. Three effects fill the state: categories load once,
 * channels reload whenever categories, the chosen category or the query change, and sports reload
 * whenever the status filter changes; every failed request becomes an empty list. The scrolling
 * column draws a header with a search field, category chips, the channel row, status chips and the
 * sports row. Each card calls back with its item and the list shown, so the player can step
 * through that same list.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.model.SportsEvent
import com.example.data.model.TvCategory
import com.example.data.model.TvChannel
import com.example.data.network.ReiDosCanaisClient
import com.example.ui.components.AppIcons
import com.example.ui.components.tvFocusable
import com.example.ui.theme.CriaFlixGreen
import com.example.ui.theme.CriaFlixPurple
import com.example.ui.theme.CriaFlixRed
import com.example.ui.theme.CriaFlixSurfaceElevated
import com.example.ui.theme.CriaFlixTextMuted
import com.example.ui.theme.CriaFlixTextPrimary
import com.example.ui.theme.CriaFlixTextSecondary

/** Status filters of the sports section: label and the status sent to the API (null for all). */
private val sportStatuses = listOf("Todos" to null, "Ao vivo" to "live", "Em breve" to "upcoming", "Encerrados" to "finished")

/**
 * Live channels by category or by search, and the sports events; choosing one hands it on with the
 * list it was chosen from.
 */
@Composable
fun LiveChannelsScreen(onPlayChannel: (TvChannel, List<TvChannel>) -> Unit, onPlaySport: (SportsEvent, List<SportsEvent>) -> Unit) {
    // Null until the first request ends, which holds the channel effect back; a failure gives an
    // empty list.
    var categories by remember { mutableStateOf<List<TvCategory>?>(null) }
    // An index into categories, not a category id; the first category is chosen by default.
    var selectedCategory by remember { mutableIntStateOf(0) }
    var query by remember { mutableStateOf("") }
    // Null means loading and shows the loading text; empty means nothing was found.
    var channels by remember { mutableStateOf<List<TvChannel>?>(null) }
    var sportStatus by remember { mutableStateOf<String?>(null) }
    // Starts empty, so loading, failure and no events all show the same message.
    var sports by remember { mutableStateOf<List<SportsEvent>>(emptyList()) }

    LaunchedEffect(Unit) {
        categories = ReiDosCanaisClient.getChannelCategories().getOrElse { emptyList() }
    }
    // A typed query searches all channels; an empty one shows the chosen category again (all
    // channels when there are no categories).
    LaunchedEffect(categories, selectedCategory, query) {
        // The effect waits while categories are null; an index past the end gives a null category,
        // and getChannels then receives null.
        val category = (categories ?: return@LaunchedEffect).getOrNull(selectedCategory)
        // Cleared first so the loading text shows during each request; every keystroke restarts
        // the effect, which cancels the request for the previous text.
        channels = null
        channels = (if (query.isBlank()) ReiDosCanaisClient.getChannels(category?.id) else ReiDosCanaisClient.searchChannels(query.trim()))
            .getOrElse { emptyList() }
    }
    LaunchedEffect(sportStatus) {
        // Each status change replaces the whole list; a failure empties it.
        sports = ReiDosCanaisClient.getSports(status = sportStatus).getOrElse { emptyList() }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 32.dp, vertical = 20.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Canais ao Vivo", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            // Each change of the text updates query, which reruns the channel effect.
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = { Text("Buscar canal", fontSize = 13.sp) },
                leadingIcon = { Icon(AppIcons.Search, contentDescription = null, modifier = Modifier.size(18.dp)) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = CriaFlixTextPrimary,
                    unfocusedTextColor = CriaFlixTextPrimary,
                    focusedBorderColor = CriaFlixPurple,
                    unfocusedBorderColor = CriaFlixSurfaceElevated,
                    focusedLeadingIconColor = CriaFlixPurple,
                    unfocusedLeadingIconColor = CriaFlixTextMuted
                ),
                modifier = Modifier.width(300.dp)
            )
        }
        Spacer(Modifier.height(12.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(end = 24.dp)) {
            itemsIndexed(categories.orEmpty()) { index, category ->
                LiveChip(category.name, query.isBlank() && index == selectedCategory) {
                    selectedCategory = index
                    // Clearing the query makes tapping the already chosen chip still reload: with
                    // category 2 chosen and query "news", tapping chip 2 leaves the index at 2,
                    // but the query change reruns the effect for category 2.
                    query = ""
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        // A local copy of the delegated state, so the null and empty checks smart-cast it.
        val shown = channels
        when {
            shown == null -> Text("Carregando canais...", color = CriaFlixTextMuted, fontSize = 13.sp)
            shown.isEmpty() -> Text("Nenhum canal encontrado.", color = CriaFlixTextMuted, fontSize = 13.sp)
            else -> LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp), contentPadding = PaddingValues(vertical = 8.dp)) {
                // Keys by id keep each card's identity as the list changes; passing shown lets the
                // player's up and down follow this row's order.
                items(shown, key = { it.id }) { channel -> ChannelCard(channel) { onPlayChannel(channel, shown) } }
            }
        }

        Spacer(Modifier.height(24.dp))
        Text("Esportes", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            sportStatuses.forEach { (label, status) -> LiveChip(label, status == sportStatus) { sportStatus = status } }
        }
        Spacer(Modifier.height(14.dp))
        // Also shown while loading or after a failure, since both leave the list empty.
        if (sports.isEmpty()) {
            Text("Nenhum evento no momento.", color = CriaFlixTextMuted, fontSize = 13.sp)
        } else {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp), contentPadding = PaddingValues(vertical = 8.dp)) {
                // Passing sports lets the player step through events in this row's order.
                items(sports, key = { it.id }) { sport -> SportCard(sport) { onPlaySport(sport, sports) } }
            }
        }
    }
}

/** A focusable filter chip, purple while selected. */
@Composable
internal fun LiveChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Also used for the player's server chips. Padding comes after the background, so the text
    // sits inside the fill.
    Text(
        text = label,
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier
            .tvFocusable(onClick = onClick, shape = RoundedCornerShape(20.dp))
            .background(if (selected) CriaFlixPurple else CriaFlixSurfaceElevated, RoundedCornerShape(20.dp))
            .padding(horizontal = 14.dp, vertical = 7.dp)
    )
}

/** A focusable card of the channel and sports rows. */
@Composable
private fun LiveCard(onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // A fixed 230 dp width keeps channel and sports cards the same size in their rows.
    Column(
        modifier = Modifier
            .width(230.dp)
            .tvFocusable(onClick = onClick)
            .background(CriaFlixSurfaceElevated, RoundedCornerShape(12.dp))
            .padding(12.dp),
        content = content
    )
}

/** A channel with its logo, name and the current and next programme of its guide. */
@Composable
private fun ChannelCard(channel: TvChannel, onClick: () -> Unit) {
    LiveCard(onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(model = channel.logo, contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.size(40.dp))
            Spacer(Modifier.width(10.dp))
            Text(channel.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.height(8.dp))
        // Each guide line appears only when the channel has a guide with that entry.
        channel.epg?.current?.let { Programme("Agora", it.title, it.formattedTime, CriaFlixRed) }
        channel.epg?.next?.let { Programme("A seguir", it.title, it.formattedTime, CriaFlixTextMuted) }
    }
}

/** One line of the guide: label, title and time. */
@Composable
private fun Programme(label: String, title: String?, time: String?, labelColor: Color) {
    Row {
        Text("$label: ", color = labelColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        // Missing parts are left out of the joined text: title "Jornal" and time "20:00" give
        // "Jornal · 20:00", and title alone gives "Jornal".
        Text(listOfNotNull(title, time).joinToString(" · "), color = CriaFlixTextSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A sports event with its competition, time and status. */
@Composable
private fun SportCard(sport: SportsEvent, onClick: () -> Unit) {
    // Any status other than live or upcoming, null included, shows as ENCERRADO in the muted
    // colour.
    val (statusText, statusColor) = when (sport.status) {
        "live" -> "AO VIVO" to CriaFlixRed
        "upcoming" -> "EM BREVE" to CriaFlixGreen
        else -> "ENCERRADO" to CriaFlixTextMuted
    }
    LiveCard(onClick) {
        // A missing formattedTime leaves the text after the dot empty.
        Text("$statusText · ${sport.formattedTime.orEmpty()}", color = statusColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(sport.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The competition line appears only when the event has one.
        sport.competition?.let { Text(it, color = CriaFlixTextSecondary, fontSize = 11.sp, maxLines = 1) }
    }
}
