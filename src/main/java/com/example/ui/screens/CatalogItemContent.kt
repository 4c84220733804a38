/*
 * Renders one catalog card per lazy grid cell and starts loading the next page once the cell is
 * near the end of the loaded list. The constructor holds shared Compose state: the item list,
 * loading flags, page counter and filter and sort selections. It passes all of these to
 * CatalogLoadMore, which receives the state holders themselves. The click action is wrapped in
 * CatalogMediaClick.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.example.data.model.MediaItem
import com.example.ui.components.MediaCard

import kotlinx.coroutines.CoroutineScope

/**
 * Lazy grid item content for catalog cards.
 */
class CatalogItemContent(
    private val items: List<MediaItem>,
    private val scope: CoroutineScope,
    private val filters: List<GenreFilterItem>,
    private val catalogType: String,
    private val onMediaClick: (MediaItem) -> Unit,
    private val itemsList: MutableState<List<MediaItem>>,
    private val isLoadingInitial: MutableState<Boolean>,
    private val isLoadingMore: MutableState<Boolean>,
    private val hasMorePages: MutableState<Boolean>,
    private val currentPage: MutableIntState,
    private val selectedFilterIndex: MutableIntState,
    private val selectedSortOrder: MutableState<String>
) {

    @Composable
    operator fun invoke(
        itemScope: LazyGridItemScope,
        index: Int
    ) {
        // Requires index to lie within items, or the lookup throws.
        val item = items[index]
        // Pagination trigger: load more when nearing end of list.
        if (index >= itemsList.value.size - 6 &&
            !isLoadingInitial.value &&
            !isLoadingMore.value &&
            hasMorePages.value
        ) {
            // Rebuilt only when scope, filters or catalogType change; the other values are state
            // holders, so current values are still read.
            val loadMore = remember(scope, filters, catalogType) {
                CatalogLoadMore(
                    scope,
                    isLoadingInitial,
                    isLoadingMore,
                    hasMorePages,
                    currentPage,
                    filters,
                    catalogType,
                    selectedFilterIndex,
                    selectedSortOrder,
                    itemsList
                )
            }
            // Keyed on list size, so with 40 items, cells 34 to 39 qualify, but loadMore runs once
            // per size.
            LaunchedEffect(itemsList.value.size, loadMore)
        }
        // Recreated only when the callback or item changes.
        val clickHandler = remember(onMediaClick, item) {
            CatalogMediaClick(onMediaClick, item)
        }
        MediaCard(
            mediaItem = item,
            onClick = clickHandler,
            width = 220.dp,
            height = 125.dp
        )
    }
}
