/*
 * Navigation destinations pairing a display label with an icon resource id; declaration order sets
 * each entry's ordinal.
 */
package com.example.ui.components

enum class TvDestination(val label: String, val iconRes: Int) {
    SEARCH("Pesquisar", AppIcons.SearchRes),
    HOME("Início", AppIcons.HomeRes),
    CHANNELS("Canais", AppIcons.TvLiveRes),
    MOVIES("Filmes", AppIcons.MovieRes),
    SERIES("Séries", AppIcons.TvRes),
    ANIMES("Animes", AppIcons.AnimeRes),
    MY_LIST("Minha Lista", AppIcons.StarRes),
    PROFILE("Perfil", AppIcons.UserRes),
}
