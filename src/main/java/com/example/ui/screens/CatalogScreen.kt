/*
 * Shows a paged, filterable grid of media for one catalog type. The screen has a header with the
 * loaded count and sort buttons, a row of genre chips, and a grid that ends in a load-more button.
 * Changing catalogType, the chip index or the sort order restarts a LaunchedEffect, which resets
 * paging and loads page 1 through fetchPage. The load-more button appends later pages, drops any
 * page that was fetched for a filter or sort that has since changed, and skips items whose id is
 * already listed. fetchPage picks the client call from the active filter and falls back to an
 * empty list through getOrElse.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.MediaItem
import com.example.data.network.TmdbClient
import com.example.ui.components.AppIcons
import com.example.ui.components.tvFocusable
import com.example.ui.theme.CriaFlixPurple
import com.example.ui.theme.CriaFlixSurfaceElevated
import kotlinx.coroutines.launch

@Composable
fun CatalogScreen(
    title: String,
    catalogType: String,
    onMediaClick: (MediaItem) -> Unit
) {
    // The holders are also handed to CatalogItemContent, which loads the next page near the end.
    val itemsListState = remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    // Each holder is read and written here through a delegate, while the holder object is what
    // CatalogItemContent receives, so both sides share one value.
    var itemsList by itemsListState
    val isLoadingInitialState = remember { mutableStateOf(true) }
    var isLoadingInitial by isLoadingInitialState
    val isLoadingMoreState = remember { mutableStateOf(false) }
    var isLoadingMore by isLoadingMoreState
    // Pages are 1-based. Page 1 is always loaded by the LaunchedEffect and later pages by the
    // load-more button or by CatalogItemContent near the end of the grid.
    val currentPageState = remember { mutableIntStateOf(1) }
    var currentPage by currentPageState
    // This becomes false only when a later page comes back empty or adds nothing new, which hides
    // the load-more button. Every refetch sets it true again.
    val hasMorePagesState = remember { mutableStateOf(true) }
    var hasMorePages by hasMorePagesState
    
    // This index into filters is not reset when catalogType changes, so it can exceed a shorter
    // list, and fetchPage then falls back to the first filter. For example, index 12 on the
    // 16-entry movie list becomes the first anime filter once the 9-entry anime list is active.
    val selectedFilterIndexState = remember { mutableIntStateOf(0) }
    var selectedFilterIndex by selectedFilterIndexState
    // This holds the sort value passed to discoverCatalog. It starts at popularity.desc and is not
    // reset when catalogType changes.
    val selectedSortOrderState = remember { mutableStateOf("popularity.desc") }
    var selectedSortOrder by selectedSortOrderState

    val gridState = rememberLazyGridState()
    val firstFocusRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()

    // Dynamic genre filter templates based on media section
    val filters = remember(catalogType) {
        if (catalogType == "anime") {
            listOf(
                GenreFilterItem("Todos os Animes", null),
                GenreFilterItem("Populares", null, "popular"),
                GenreFilterItem("Shounen / Ação", 10759),
                GenreFilterItem("Ficção & Cyberpunk", 10765),
                GenreFilterItem("Comédia", 35),
                GenreFilterItem("Fantasia / Isekai", 14),
                GenreFilterItem("Romance", 10749),
                GenreFilterItem("Mistério & Sobrenatural", 9648),
                GenreFilterItem("Drama", 18)
            )
        } else if (catalogType == "tv") {
            listOf(
                GenreFilterItem("Todas as Séries", null),
                GenreFilterItem("Em Alta", null, "popular"),
                GenreFilterItem("Ação & Aventura", 10759),
                GenreFilterItem("Ficção & Fantasia", 10765),
                GenreFilterItem("Comédia", 35),
                GenreFilterItem("Drama", 18),
                GenreFilterItem("Mistério & Suspense", 9648),
                GenreFilterItem("Crime & Investigação", 80),
                GenreFilterItem("Animação", 16),
                GenreFilterItem("Documentário", 99),
                GenreFilterItem("Família & Kids", 10751)
            )
        } else {
            listOf(
                GenreFilterItem("Todos os Filmes", null),
                GenreFilterItem("Mais Assistidos", null, "popular"),
                GenreFilterItem("Lançamentos 2026", null, "year_2026"),
                GenreFilterItem("Ação", 28),
                GenreFilterItem("Aventura", 12),
                GenreFilterItem("Comédia", 35),
                GenreFilterItem("Ficção Científica", 878),
                GenreFilterItem("Terror & Horror", 27),
                GenreFilterItem("Suspense & Thriller", 53),
                GenreFilterItem("Romance", 10749),
                GenreFilterItem("Animação", 16),
                GenreFilterItem("Drama", 18),
                GenreFilterItem("Crime & Policial", 80),
                GenreFilterItem("Fantasia", 14),
                GenreFilterItem("Família", 10751),
                GenreFilterItem("Documentário", 99)
            )
        }
    }

    // The options are rebuilt on every recomposition. The 'Mais Recentes' value depends on
    // catalogType: first_air_date.desc for tv and primary_release_date.desc otherwise. A button
    // shows as selected when its value equals selectedSortOrder.
    val sortOptions = listOf(
        "Mais Populares" to "popularity.desc",
        "Mais Recentes" to (if (catalogType == "tv") "first_air_date.desc" else "primary_release_date.desc"),
        "Melhor Avaliados" to "vote_average.desc"
    )

    // Auto set focus back to filter if tab changes
    LaunchedEffect(catalogType) {
        kotlinx.coroutines.delay(200)
        // requestFocus throws when its FocusRequester is not attached to a composed node, for
        // instance when chip 0 has been scrolled out of the LazyRow, so the exception is caught
        // and ignored.
        try { firstFocusRequester.requestFocus() } catch (_: Exception) {}
    }

    // Re-fetch data when tab, filter, or sorting changes
    LaunchedEffect(catalogType, selectedFilterIndex, selectedSortOrder) {
        // A change to any key cancels the previous run of this effect and starts a new one. Paging
        // is reset before the fetch. While isLoadingInitial is true, a spinner replaces the grid
        // and its load-more button.
        isLoadingInitial = true
        currentPage = 1
        hasMorePages = true

        // This always loads page 1 with the current keys. A failed request yields an empty list,
        // which shows an empty grid with the load-more button still offered.
        val results = fetchPage(filters, catalogType, selectedFilterIndex, selectedSortOrder, 1)
        itemsList = results
        isLoadingInitial = false

        // Request focus back to chip
        kotlinx.coroutines.delay(120)
        try { firstFocusRequester.requestFocus() } catch (_: Exception) {}
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 32.dp, vertical = 20.dp)
    ) {
        // Catalog Header & Inspector Sort row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black
                )
                // This counts only the items loaded so far, so it grows as pages are appended.
                Text(
                    text = "${itemsList.size} títulos disponíveis",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 12.sp
                )
            }

            // Interactive Sorts controls filter
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                sortOptions.forEach { (label, value) ->
                    val isSelected = selectedSortOrder == value
                    Box(
                        modifier = Modifier
                            .tvFocusable(
                                onClick = {
                                    if (selectedSortOrder != value) {
                                        // Clicking the option that is already selected leaves the
                                        // state untouched, so no refetch starts.
                                        selectedSortOrder = value
                                    }
                                },
                                shape = RoundedCornerShape(6.dp)
                            )
                            .background(
                                color = if (isSelected) CriaFlixPurple.copy(alpha = 0.85f) else CriaFlixSurfaceElevated.copy(alpha = 0.7f),
                                shape = RoundedCornerShape(6.dp)
                            )
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                    ) {
                        Text(
                            text = label,
                            color = Color.White,
                            fontSize = 11.5.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(14.dp))

        // Filter horizontal scrolling chips list
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            contentPadding = PaddingValues(end = 24.dp)
        ) {
            itemsIndexed(filters) { index, filter ->
                val isSelected = selectedFilterIndex == index
                // Only chip 0 gets firstFocusRequester, the target of both focus requests. Picking
                // the chip that is already selected stores an equal index, so the effect does not
                // reload.
                GenreFilterChip(
                    filter = filter,
                    isSelected = isSelected,
                    focusRequester = if (index == 0) firstFocusRequester else null,
                    onClick = {
                        selectedFilterIndex = index
                    }
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // While page 1 loads, a centered spinner replaces the whole grid, including the load-more
        // button.
        if (isLoadingInitial) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = CriaFlixPurple)
            }
        } else {
            // Adaptive grid of media cards
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 210.dp),
                state = gridState,
                contentPadding = PaddingValues(bottom = 56.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // GridCells.Adaptive fits as many 210dp columns as the width allows; a grid 900dp
                // wide gets 4, since 4×210 + 3×16 = 888. The content function is built on each
                // pass over the grid content with the current list and all state holders, then
                // called once per cell with its scope and index.
                val itemContent = CatalogItemContent(
                    itemsList, scope, filters, catalogType, onMediaClick, itemsListState, isLoadingInitialState,
                    isLoadingMoreState, hasMorePagesState, currentPageState, selectedFilterIndexState, selectedSortOrderState
                )
                // The index in the key keeps keys unique even when the list holds the same id and
                // mediaType twice, which the lazy grid requires. Only appended pages are
                // deduplicated by id.
                itemsIndexed(itemsList, key = { index, item -> "${item.id}_${item.mediaType}_$index" }) { index, _ ->
                    itemContent(this, index)
                }

                // Load More Button
                if (hasMorePages) {
                    // maxLineSpan makes the button take a full row below the last cards.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 18.dp)
                                .tvFocusable(
                                    onClick = {
                                        if (!isLoadingInitial && !isLoadingMore && hasMorePages) {
                                            // The flag is set before launching, so a second click
                                            // while the fetch runs fails the guard and starts no
                                            // parallel load.
                                            isLoadingMore = true
                                            // This coroutine runs in the composition scope rather
                                            // than in the LaunchedEffect, so a filter or sort
                                            // change does not cancel it. That is why the keys are
                                            // captured here and compared again after the fetch.
                                            scope.launch {
                                                val nextPage = currentPage + 1
                                                val filterIndex = selectedFilterIndex
                                                val sortOrder = selectedSortOrder
                                                val newItems = fetchPage(filters, catalogType, filterIndex, sortOrder, nextPage)
                                                
                                                // For example, filter index 2 is captured and the
                                                // user picks chip 5 during the fetch.
                                                // selectedFilterIndex now reads 5, so the page is
                                                // discarded and currentPage stays as the refetch
                                                // reset it.
                                                if (filterIndex != selectedFilterIndex || sortOrder != selectedSortOrder) {
                                                    // The filter or sort changed meanwhile: the page
                                                    // belongs to the old list and is dropped.
                                                } else if (newItems.isEmpty()) {
                                                    // An empty page, including one from a failed
                                                    // request, ends paging for these keys until the next
                                                    // refetch.
                                                    hasMorePages = false
                                                } else {
                                                    // Filter duplicates across merges
                                                    val existingIds = itemsList.map { it.id }.toSet()
                                                    val filteredNew = newItems.filter { it.id !in existingIds }
                                                    if (filteredNew.isEmpty()) {
                                                        hasMorePages = false
                                                    } else {
                                                        itemsList = itemsList + filteredNew
                                                        // currentPage advances only when something new was
                                                        // appended, so a discarded or empty page does not
                                                        // count.
                                                        currentPage = nextPage
                                                    }
                                                }
                                                // The flag is cleared after each of the three
                                                // outcomes, so the button accepts clicks again.
                                                isLoadingMore = false
                                            }
                                        }
                                    },
                                    shape = RoundedCornerShape(10.dp)
                                )
                                .background(
                                    color = CriaFlixSurfaceElevated.copy(alpha = 0.6f),
                                    shape = RoundedCornerShape(10.dp)
                                )
                                .padding(vertical = 12.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // While a page loads, a small spinner replaces the label, and the
                            // click guard ignores presses.
                            if (isLoadingMore) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = CriaFlixPurple, strokeWidth = 2.5.dp)
                                    Spacer(Modifier.width(12.dp))
                                    Text("Carregando mais títulos...", color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp)
                                }
                            } else {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    androidx.compose.material3.Icon(
                                        painter = AppIcons.Refresh,
                                        contentDescription = null,
                                        modifier = Modifier.size(18.dp),
                                        tint = CriaFlixPurple
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    // The label names the page the next click requests; for
                                    // example, it shows 'Página 2' while currentPage is 1.
                                    Text("Carregar Mais Títulos (Página ${currentPage + 1})", color = Color.White, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Maps the active filter and page number to one client call. filters must not be empty, because an
 * out-of-range index falls back to filters.first(), which throws on an empty list.
 */
internal suspend fun fetchPage(
    filters: List<GenreFilterItem>,
    catalogType: String,
    selectedFilterIndex: Int,
    selectedSortOrder: String,
    page: Int
): List<MediaItem> {
    val activeFilter = filters.getOrNull(selectedFilterIndex) ?: filters.first()
    // specialEndpoint is checked before the genre. 'year_2026' ignores catalogType, genre and sort
    // order.
    val results = if (activeFilter.specialEndpoint == "year_2026") {
        TmdbClient.getMoviesOfTheYear(2026, page)
    } else if (activeFilter.specialEndpoint == "popular") {
        // 'popular' picks a call by catalogType, and any type other than anime and tv gets the
        // movie call. The sort order is not passed here either.
        if (catalogType == "anime") {
            TmdbClient.getTopAnimes(page)
        } else if (catalogType == "tv") {
            TmdbClient.getPopularTv(page)
        } else {
            TmdbClient.getPopularMovies(page)
        }
    } else {
        // Every other filter goes to discoverCatalog with its genreId and the selected sort. The
        // genreId is null for the first entry of each list.
        TmdbClient.discoverCatalog(
            catalogType,
            activeFilter.genreId,
            selectedSortOrder,
            page
        )
    }
    // getOrElse turns a failed result into an empty list, so callers treat a failure the same as
    // an exhausted catalog.
    return results.getOrElse { emptyList() }
}
