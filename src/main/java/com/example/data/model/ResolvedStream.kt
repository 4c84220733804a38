package com.example.data.model

/**
 * Only userAgent has a default; streamUrls and refererUrl must always be supplied.
 */
data class ResolvedStream(
    val streamUrls: List<String>,
    val refererUrl: String,
    val userAgent: String = "Mozilla/5.0 (SMART-TV; Linux; Tizen 6.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 CriaFlixTV"
)
