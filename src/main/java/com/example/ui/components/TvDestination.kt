package com.example.ui.components

/**
 * Each destination pairs its on-screen label with an icon resource from AppIcons.
 */
enum class TvDestination(val label: String, val iconRes: Int) {
    SEARCH("Pesquisar", AppIcons.searchRes),
    HOME("Início", AppIcons.homeRes),
    CHANNELS("Canais", AppIcons.tvLiveRes),
    MOVIES("Filmes", AppIcons.movieRes),
    SERIES("Séries", AppIcons.tvRes),
    ANIMES("Animes", AppIcons.animeRes),
    MY_LIST("Minha Lista", AppIcons.starRes),
    PROFILE("Perfil", AppIcons.userRes),
}
