/*
 * ClearKey pair; both fields are non-null, so a missing one makes parsing fail.
 */
package com.example.data.model

import com.squareup.moshi.Json

data class ClearKeyData(
    @Json(name = "keyId") val keyId: String,
    @Json(name = "key") val key: String
)
