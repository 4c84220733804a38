/*
 * Moshi-mapped description of a stream channel: display metadata, the playback URL and live flag,
 * alternative providers with their label, optional ClearKey data, and error, competition and
 * status text. The same shape can carry either a playable stream or an error message.
 */
package com.example.data.model

import com.squareup.moshi.Json

/**
 * Every parameter has a default, so any subset of keys can build a value. isLive starts true,
 * embedIndex 0, providers empty and providerLabel "Servidores"; the rest start null. An explicit
 * JSON null still gives null on the nullable fields.
 */
data class OfficialStreamResponse(
    @Json(name = "channelId") val channelId: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "logo") val logo: String? = null,
    @Json(name = "backdrop") val backdrop: String? = null,
    @Json(name = "url") val url: String? = null,
    @Json(name = "isLive") val isLive: Boolean = true,
    @Json(name = "provider") val provider: String? = null,
    @Json(name = "embedIndex") val embedIndex: Int? = 0,
    @Json(name = "providers") val providers: List<StreamProvider>? = emptyList(),
    @Json(name = "providerLabel") val providerLabel: String? = "Servidores",
    @Json(name = "category") val category: String? = null,
    @Json(name = "clearKey") val clearKey: ClearKeyData? = null,
    @Json(name = "error") val error: String? = null,
    @Json(name = "competition") val competition: String? = null,
    @Json(name = "status") val status: String? = null
)
