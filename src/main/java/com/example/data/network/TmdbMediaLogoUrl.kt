/*
 * Resolves a logo image URL for a movie or TV title from TMDB's images endpoint and memoizes each
 * result in TmdbClient.logoCache, where an empty string records a known miss.
 */
package com.example.data.network

/** URL de logo (PNG/transparente) via TMDB /images; null se indisponível. */
internal suspend fun tmdbMediaLogoUrl(isTv: Boolean, tmdbId: Int): String? {
    // Keys such as "tv_1399" keep movie and TV ids apart.
    val cacheKey = "${if (isTv) "tv" else "movie"}_$tmdbId"
    TmdbClient.logoCache[cacheKey]?.let { cached ->
        return if (cached.isEmpty()) null else cached
    }
    return try {
        val path = if (isTv) "/tv/$tmdbId/images" else "/movie/$tmdbId/images"
        val json = TmdbClient.getJson(path, mapOf("include_image_language" to "pt,en,null"))
        val logos = json.optJSONArray("logos") ?: return null.also { TmdbClient.logoCache[cacheKey] = "" }
        if (logos.length() == 0) return null.also { TmdbClient.logoCache[cacheKey] = "" }
        
        var preferredPath: String? = null
        // A "pt" logo wins and ends the loop; otherwise the first non-blank path in array order is
        // kept, whatever its language.
        for (i in 0 until logos.length()) {
            val o = logos.getJSONObject(i)
            val lang = o.optString("iso_639_1", "")
            val fp = o.optString("file_path", "")
            
            if (fp.isNotBlank()) {
                if (lang == "pt") {
                    preferredPath = fp
                    break
                } else if (lang == "en" && preferredPath == null) {
                    preferredPath = fp
                } else if (preferredPath == null) {
                    preferredPath = fp
                }
            }
        }
        
        val rel = preferredPath ?: return null.also { TmdbClient.logoCache[cacheKey] = "" }
        val logoUrl = "${TmdbClient.IMAGE_BASE_URL}$rel"
        TmdbClient.logoCache[cacheKey] = logoUrl
        logoUrl
    } catch (e: Throwable) {
        null
    }
}
