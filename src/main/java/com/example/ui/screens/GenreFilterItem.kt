/*
 * A genre filter label, optionally tied to a numeric id or endpoint.
 */
package com.example.ui.screens

data class GenreFilterItem(
    val name: String,
    val genreId: Int? = null,
    val specialEndpoint: String? = null
)
