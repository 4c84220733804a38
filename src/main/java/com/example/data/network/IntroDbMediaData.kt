/*
 * Pairs an optional intro segment with an optional credits segment.
 */
package com.example.data.network

data class IntroDbMediaData(
    val intro: IntroDbSegment? = null,
    val credits: IntroDbSegment? = null
)
