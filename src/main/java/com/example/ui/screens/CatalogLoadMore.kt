package com.example.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The effect body CatalogItemContent starts when the focus nears the end of the grid: it loads
 * the page after currentPage for the active filter and sort and appends what is new, as the
 * load-more button does, unless the filter or sort changed meanwhile. The scope is the grid's, so
 * the load outlives the item that started it.
 */
class CatalogLoadMore(
    private val scope: CoroutineScope,
    private val isLoadingInitial: MutableState<Boolean>,
    private val isLoadingMore: MutableState<Boolean>,
    private val hasMorePages: MutableState<Boolean>,
    private val currentPage: MutableIntState,
    private val filters: List<GenreFilterItem>,
    private val catalogType: String,
    private val selectedFilterIndex: MutableIntState,
    private val selectedSortOrder: MutableState<String>,
    private val itemsList: MutableState<List<MediaItem>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(effectScope: CoroutineScope) {
        if (isLoadingInitial.value || isLoadingMore.value || !hasMorePages.value) return
        isLoadingMore.value = true
        scope.launch {
            val nextPage = currentPage.intValue + 1
            val filterIndex = selectedFilterIndex.intValue
            val sortOrder = selectedSortOrder.value
            val newItems = fetchPage(filters, catalogType, filterIndex, sortOrder, nextPage)
            val existingIds = itemsList.value.map { it.id }.toSet()
            val filteredNew = newItems.filter { it.id !in existingIds }
            if (filterIndex != selectedFilterIndex.intValue || sortOrder != selectedSortOrder.value) {
                // The filter or sort changed meanwhile: the page belongs to the old list and is dropped.
            } else if (filteredNew.isEmpty()) {
                hasMorePages.value = false
            } else {
                itemsList.value = itemsList.value + filteredNew
                currentPage.intValue = nextPage
            }
            isLoadingMore.value = false
        }
    }
}

/**
 * A catalog card's click: hands its item on.
 */
class CatalogMediaClick(
    private val onMediaClick: (MediaItem) -> Unit,
    private val item: MediaItem
) : () -> Unit {
    override fun invoke() = onMediaClick(item)
}
