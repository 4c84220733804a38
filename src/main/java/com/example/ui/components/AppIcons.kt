/*
 * Maps the app's named icons to Solar drawable resources in one object, exposed in two forms. The
 * Painter getters are @Composable and call painterResource on every read, so they can only be read
 * during composition, and each read resolves the drawable afresh rather than through a stored
 * field. The Int fields at the end are plain resource ids, readable anywhere, and cover only some
 * of the names.
 */
package com.example.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import com.example.R

/**
 * Centralized vector icon access for Solar icon set.
 * Keep all icon mapping here so individual screens/components don't duplicate `R.drawable.*`.
 */
object AppIcons {
    // Navigation
    val Home: Painter @Composable get() = painterResource(R.drawable.ic_solar_home)
    val Search: Painter @Composable get() = painterResource(R.drawable.ic_solar_magnifer)
    val Movie: Painter @Composable get() = painterResource(R.drawable.ic_solar_clapperboard)
    val Tv: Painter @Composable get() = painterResource(R.drawable.ic_solar_tv)
    val TvLive: Painter @Composable get() = painterResource(R.drawable.ic_solar_tv_live)
    /**
     * Anime and Play both resolve to ic_solar_play, so they draw the same glyph, and replacing
     * that drawable changes both.
     */
    val Anime: Painter @Composable get() = painterResource(R.drawable.ic_solar_play)

    // Collection / History
    val MyList: Painter @Composable get() = painterResource(R.drawable.ic_solar_bookmark_linear)
    /**
     * MyList points at the _linear bookmark variant and this getter at the plain bookmark
     * drawable, so the two names stay distinct resources.
     */
    val MyListFilled: Painter @Composable get() = painterResource(R.drawable.ic_solar_bookmark)
    val History: Painter @Composable get() = painterResource(R.drawable.ic_solar_history)

    // Decorations / Actions
    val Trending: Painter @Composable get() = painterResource(R.drawable.ic_solar_flame)
    val Star: Painter @Composable get() = painterResource(R.drawable.ic_solar_star)
    val VipCrown: Painter @Composable get() = painterResource(R.drawable.ic_solar_crown)
    val Play: Painter @Composable get() = painterResource(R.drawable.ic_solar_play)
    val PlayCircle: Painter @Composable get() = painterResource(R.drawable.ic_solar_play_circle)
    val Pause: Painter @Composable get() = painterResource(R.drawable.ic_solar_pause)
    /**
     * Despite the 10 in these names, only a generic fast-forward or rewind drawable is chosen
     * here; no step length is set in this object.
     */
    val Forward10: Painter @Composable get() = painterResource(R.drawable.ic_solar_fast_forward)
    val Rewind10: Painter @Composable get() = painterResource(R.drawable.ic_solar_fast_rewind)
    val SkipNext: Painter @Composable get() = painterResource(R.drawable.ic_solar_skip_next)
    val SkipPrevious: Painter @Composable get() = painterResource(R.drawable.ic_solar_skip_previous)
    val Back: Painter @Composable get() = painterResource(R.drawable.ic_solar_arrow_left)
    val Close: Painter @Composable get() = painterResource(R.drawable.ic_solar_close)
    val Check: Painter @Composable get() = painterResource(R.drawable.ic_solar_check)

    // System
    val Server: Painter @Composable get() = painterResource(R.drawable.ic_solar_server)
    val Info: Painter @Composable get() = painterResource(R.drawable.ic_solar_info)
    val OpenInBrowser: Painter @Composable get() = painterResource(R.drawable.ic_solar_open_in_browser)

    // Profile / Auth
    val User: Painter @Composable get() = painterResource(R.drawable.ic_solar_user)
    val Logout: Painter @Composable get() = painterResource(R.drawable.ic_solar_logout)
    val QrCode: Painter @Composable get() = painterResource(R.drawable.ic_solar_qr_code)
    val Refresh: Painter @Composable get() = painterResource(R.drawable.ic_solar_refresh)
    val Lock: Painter @Composable get() = painterResource(R.drawable.ic_solar_lock)
    val Warning: Painter @Composable get() = painterResource(R.drawable.ic_solar_warning)
    val Hourglass: Painter @Composable get() = painterResource(R.drawable.ic_solar_hourglass)
    val Backspace: Painter @Composable get() = painterResource(R.drawable.ic_solar_backspace)
    val Clear: Painter @Composable get() = painterResource(R.drawable.ic_solar_clear)

    // Raw drawable ids.
    val HomeRes: Int = R.drawable.ic_solar_home
    /**
     * These ids are evaluated once when the object initialises and are kept by hand in step with
     * the matching getters above; nothing links them, so renaming a drawable means editing both
     * places.
     */
    val SearchRes: Int = R.drawable.ic_solar_magnifer
    val MovieRes: Int = R.drawable.ic_solar_clapperboard
    val TvRes: Int = R.drawable.ic_solar_tv
    val TvLiveRes: Int = R.drawable.ic_solar_tv_live
    /**
     * AnimeRes, like the Anime getter, resolves to ic_solar_play.
     */
    val AnimeRes: Int = R.drawable.ic_solar_play
    val StarRes: Int = R.drawable.ic_solar_star
    val UserRes: Int = R.drawable.ic_solar_user
}
