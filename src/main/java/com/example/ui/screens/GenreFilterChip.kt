package com.example.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

// PLACEHOLDER: to be implemented
@Composable
fun GenreFilterChip(filter: GenreFilterItem, isSelected: Boolean, focusRequester: FocusRequester?, onClick: () -> Unit) {}
