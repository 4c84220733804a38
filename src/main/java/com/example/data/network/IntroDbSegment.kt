/*
 * Marks a time span in milliseconds, with confidence defaulting to 1.0.
 */
package com.example.data.network

data class IntroDbSegment(
    val startMs: Long,
    val endMs: Long,
    val confidence: Double = 1.0
)
