/*
 * Calls the network and database clients directly, blocking on each suspend call with runBlocking,
 * and checks catalog discovery, search ranking, error results, intro lookups and login. Where
 * success is expected a test unwraps the Result with getOrThrow, so any failure fails the test;
 * otherwise it checks isFailure. The assertions fix exact titles and orders, so they depend on the
 * data the stub and seed provide.
 */
package com.example.data

import com.example.data.network.NeonDbClient
import com.example.data.network.TheIntroDbClient
import com.example.data.network.TmdbClient
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the screens rest on, against the stub server and the seeded database. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @Test
    fun discoverFiltersByGenreSortsAndPages() = runBlocking {
        val horror = TmdbClient.discoverCatalog("movie", 27, "vote_average.desc", 1).getOrThrow()
        assertEquals(
            setOf("Noite Sem Fim", "A Casa da Colina", "Frequência Mortal", "Os Fantasmas de Ouro Preto", "Vozes na Neblina", "O Quarto Escuro"),
            horror.map { it.title }.toSet()
        )
        // Re-sorting by voteAverage and comparing proves the list already arrived in descending
        // order; the sort is stable, so tied titles keep their order.
        assertEquals(horror.sortedByDescending { it.voteAverage }, horror)
        val first = TmdbClient.discoverCatalog("movie", null, "popularity.desc", 1).getOrThrow()
        val second = TmdbClient.discoverCatalog("movie", null, "popularity.desc", 2).getOrThrow()
        // A page holds ten items here, and the next two checks show page 2 continues page 1: no
        // popularity rises across the boundary and no item repeats.
        assertEquals(10, first.size)
        assertTrue(first.last().popularity >= second.first().popularity)
        assertTrue(first.none { it in second })
    }

    @Test
    fun animeCatalogIsJapaneseAnimationSortedByFirstAirDate() = runBlocking {
        val comedies = TmdbClient.discoverCatalog("anime", 35, "primary_release_date.desc", 1).getOrThrow()
        // The exact order is the expected newest-first order for the date sort.
        assertEquals(listOf("Isekai do Padeiro", "Café dos Espíritos"), comedies.map { it.title })
        assertTrue(comedies.all { it.isAnime && it.isTv })
    }

    @Test
    fun searchRanksStartThenContainsThenPosterThenPopularity() = runBlocking {
        // Only the top six are pinned: the five titles that start with "co" come first, then "O
        // Mágico de Olinda", which merely contains it.
        val co = TmdbClient.search("co").getOrThrow().map { it.title }
        assertEquals(
            listOf("Corações Cruzados", "Coração de Sakura", "Comédia de Erros", "Cozinha em Chamas", "Corrida Final", "O Mágico de Olinda"),
            co.take(6)
        )
        // The stub also matches "Mágico" for "ma"; without the plain letters it ranks last.
        assertEquals("O Mágico de Olinda", TmdbClient.search("ma").getOrThrow().last().title)
    }

    @Test
    fun httpErrorIsAFailedResult() = runBlocking {
        // An id the server does not know gives an HTTP error, which comes back as a failed Result,
        // not a thrown exception.
        assertTrue(TmdbClient.getDetails(999_999, isTv = false).isFailure)
    }

    @Test
    fun episodeWithoutIntroDataIsNullAndGivesItsConnectionBack() = runBlocking {
        assertNull(TheIntroDbClient.getIntroCredits(2001, 1, 99).getOrThrow())
        // The client keeps its OkHttpClient in a private field, so reflection is the only way to
        // reach its pool.
        val field = TheIntroDbClient::class.java.getDeclaredField("httpClient").apply { isAccessible = true }
        val pool = (field.get(TheIntroDbClient) as OkHttpClient).connectionPool
        // Equal counts mean no connection is still in use after the empty answer, so the response
        // was closed.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount())
    }

    @Test
    fun loginChecksThePassword() = runBlocking {
        assertEquals("Demo CriaFlix", NeonDbClient.login("demo", "criaflix123").getOrThrow().displayName)
        assertTrue(NeonDbClient.login("demo", "errada").isFailure)
    }
}
