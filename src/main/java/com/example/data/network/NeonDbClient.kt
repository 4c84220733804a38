/*
 * Reads and writes the app's user data over plain JDBC. Each public call runs through query, which
 * opens a new connection per call on the IO dispatcher and closes it when the block ends. Title
 * rows share the MEDIA_COLUMNS layout: bindMedia writes those eight values in that order and
 * readItems reads them back into MediaItem. List entries and watch progress are keyed by user,
 * tmdb_id and media_type, so a movie and a series with the same TMDB id stay separate.
 */
package com.example.data.network

import com.example.data.model.MediaItem
import com.example.data.model.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.security.MessageDigest
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet

/**
 * The app's own user database (PostgreSQL, schema in src/main/resources/db/schema.sql): accounts,
 * the daily Top 10, watch progress and each user's list. Every call returns a Result.
 */
object NeonDbClient {
    /**
     * Connection settings come from JVM system properties and fall back to a local database when a
     * property is unset.
     */
    private val DB_URL = System.getProperty("criaflix.db.url", "jdbc:postgresql://localhost:5432/criaflix")
    private val DB_USER = System.getProperty("criaflix.db.user", "criaflix")
    private val DB_PASSWORD = System.getProperty("criaflix.db.password", "")

    /**
     * Order matters: bindMedia binds these columns in this sequence from a start index; for
     * example, in saveWatchProgress user_id is parameter 1, these are 2 to 9, and season is 10.
     */
    private const val MEDIA_COLUMNS = "tmdb_id, media_type, title, poster_path, backdrop_path, overview, vote_average, popularity"

    /**
     * Loads the PostgreSQL driver class, opens a connection and lets use close it even if the
     * block throws; runCatching turns any exception (missing driver, SQL error, no matching row)
     * into Result.failure.
     */
    private suspend fun <T> query(block: (Connection) -> T): Result<T> = withContext(Dispatchers.IO) {
        runCatching {
            Class.forName("org.postgresql.Driver")
            DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD).use(block)
        }
    }

    /** The username and password's account; a wrong pair is a failure. */
    suspend fun login(username: String, password: String): Result<UserSession> = query { conn ->
        conn.prepareStatement(
            "SELECT id, username, email, name, image, is_vip, subscription_status, subscription_end_date, subscription_plan " +
                "FROM users WHERE username = ? AND password_hash = ?"
        ).use { st ->
            st.setString(1, username.trim())
            // The stored password_hash must be the lowercase hex digest that sha256 produces; the
            // username is trimmed but the password is hashed as given.
            st.setString(2, sha256(password))
            // No row means the pair did not match; the thrown exception reaches the caller as
            // Result.failure through query.
            st.executeQuery().use { rs ->
                if (!rs.next()) throw Exception("Usuário ou senha inválidos")
                // getString returns null for SQL NULL columns, and getBoolean returns false for a
                // NULL is_vip.
                UserSession(
                    id = rs.getInt("id"),
                    username = rs.getString("username"),
                    email = rs.getString("email"),
                    name = rs.getString("name"),
                    image = rs.getString("image"),
                    isVip = rs.getBoolean("is_vip"),
                    subscriptionStatus = rs.getString("subscription_status"),
                    subscriptionEndDate = rs.getString("subscription_end_date"),
                    subscriptionPlan = rs.getString("subscription_plan")
                )
            }
        }
    }

    /** The latest day's ranking, first place first. */
    suspend fun getDailyTop10(): Result<List<MediaItem>> = query { conn ->
        conn.prepareStatement(
            "SELECT $MEDIA_COLUMNS FROM daily_top10 WHERE day = (SELECT max(day) FROM daily_top10) ORDER BY rank LIMIT 10"
        ).use { st -> st.executeQuery().use { rs -> readItems(rs) } }
    }

    /** Titles the user has started, the most recently watched first, with their progress. */
    suspend fun getUserWatchProgress(userId: Int): Result<List<MediaItem>> = query { conn ->
        conn.prepareStatement(
            "SELECT $MEDIA_COLUMNS, position_seconds, duration_seconds FROM watch_progress " +
                "WHERE user_id = ? ORDER BY updated_at DESC"
        ).use { st ->
            st.setInt(1, userId)
            // readItems gets a progress function here, so each row also carries its watched share.
            st.executeQuery().use { rs ->
                readItems(rs) { row ->
                    val duration = row.getInt("duration_seconds")
                    // Position over duration, clamped to 0..1: 600 of 2400 seconds gives 0.25, and
                    // 3000 of 2400 gives 1. A zero or NULL duration (getInt reads NULL as 0) gives
                    // 0 instead of dividing by zero.
                    if (duration > 0) (row.getInt("position_seconds").toFloat() / duration).coerceIn(0f, 1f) else 0f
                }
            }
        }
    }

    /** Keeps one row per title: the last episode and position watched. */
    suspend fun saveWatchProgress(
        userId: Int,
        media: MediaItem,
        season: Int?,
        episode: Int?,
        positionSeconds: Int,
        durationSeconds: Int
    ): Result<Unit> = query { conn ->
        conn.prepareStatement(
            "INSERT INTO watch_progress (user_id, $MEDIA_COLUMNS, season, episode, position_seconds, duration_seconds, updated_at) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now()) " +
                "ON CONFLICT (user_id, tmdb_id, media_type) DO UPDATE SET season = EXCLUDED.season, " +
                "episode = EXCLUDED.episode, position_seconds = EXCLUDED.position_seconds, " +
                "duration_seconds = EXCLUDED.duration_seconds, updated_at = now()"
        ).use { st ->
            st.setInt(1, userId)
            // The title fills parameters 2 to 9 in MEDIA_COLUMNS order, so season and episode
            // start at 10.
            bindMedia(st, 2, media)
            // season and episode may be null, as for a movie; setObject takes the nullable boxed
            // value.
            st.setObject(10, season)
            st.setObject(11, episode)
            st.setInt(12, positionSeconds)
            st.setInt(13, durationSeconds)
            // On conflict only season, episode, position, duration and updated_at change; the
            // stored title columns keep the values from the first insert.
            st.executeUpdate()
        }
        // The block would otherwise return the update count; Unit makes the result a Result<Unit>.
        Unit
    }

    /**
     * The user's list, newest additions first; a user with no entries gets an empty list.
     */
    suspend fun getMyList(userId: Int): Result<List<MediaItem>> = query { conn ->
        conn.prepareStatement("SELECT $MEDIA_COLUMNS FROM my_list WHERE user_id = ? ORDER BY added_at DESC").use { st ->
            st.setInt(1, userId)
            // No progress function is passed, so every item's progress stays 0.
            st.executeQuery().use { rs -> readItems(rs) }
        }
    }

    /**
     * Adds the title to the user's list, keyed by tmdb_id and media_type.
     */
    suspend fun addToMyList(userId: Int, media: MediaItem): Result<Unit> = query { conn ->
        conn.prepareStatement(
            "INSERT INTO my_list (user_id, $MEDIA_COLUMNS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                "ON CONFLICT (user_id, tmdb_id, media_type) DO NOTHING"
        ).use { st ->
            st.setInt(1, userId)
            // The title fills parameters 2 to 9 after user_id.
            bindMedia(st, 2, media)
            st.executeUpdate()
        }
        // Discards the update count, which is 0 when the title was already on the list.
        Unit
    }

    /**
     * Removing a title that is not on the list affects no rows and still succeeds.
     */
    suspend fun removeFromMyList(userId: Int, media: MediaItem): Result<Unit> =
        onListEntry("DELETE FROM my_list", userId, media) { it.executeUpdate(); Unit }

    /**
     * True when at least one row matches; the statement and result set are both closed by use.
     */
    suspend fun isInMyList(userId: Int, media: MediaItem): Result<Boolean> =
        onListEntry("SELECT 1 FROM my_list", userId, media) { st -> st.executeQuery().use { it.next() } }

    /** Runs the statement on the user's list entry for the title. */
    private suspend fun <T> onListEntry(statement: String, userId: Int, media: MediaItem, run: (PreparedStatement) -> T): Result<T> =
        query { conn ->
            conn.prepareStatement("$statement WHERE user_id = ? AND tmdb_id = ? AND media_type = ?").use { st ->
                st.setInt(1, userId)
                // The same key as the ON CONFLICT target in addToMyList, so lookups and deletes
                // find the entry that insert kept.
                st.setInt(2, media.id)
                st.setString(3, media.mediaType)
                // run executes while the statement is still open; use closes it once run returns
                // or throws.
                run(st)
            }
        }

    /**
     * Fills eight parameters, from through from + 7, in MEDIA_COLUMNS order; callers must place
     * their own parameters around that range.
     */
    private fun bindMedia(st: PreparedStatement, from: Int, media: MediaItem) {
        st.setInt(from, media.id)
        st.setString(from + 1, media.mediaType)
        st.setString(from + 2, media.title)
        st.setString(from + 3, media.posterPath)
        st.setString(from + 4, media.backdropPath)
        st.setString(from + 5, media.overview)
        st.setDouble(from + 6, media.voteAverage)
        st.setDouble(from + 7, media.popularity)
    }

    /**
     * Walks every remaining row into a MediaItem, so an empty result gives an empty list. The
     * progress function defaults to 0 for queries that select no progress columns.
     */
    private fun readItems(rs: ResultSet, progress: (ResultSet) -> Float = { 0f }): List<MediaItem> {
        val items = mutableListOf<MediaItem>()
        while (rs.next()) {
            items += MediaItem(
                id = rs.getInt("tmdb_id"),
                title = rs.getString("title"),
                mediaType = rs.getString("media_type"),
                posterPath = rs.getString("poster_path"),
                backdropPath = rs.getString("backdrop_path"),
                overview = rs.getString("overview"),
                voteAverage = rs.getDouble("vote_average"),
                popularity = rs.getDouble("popularity"),
                progress = progress(rs)
            )
        }
        // Items keep the row order of the query's ORDER BY.
        return items
    }

    /**
     * Each digest byte becomes two lowercase hex digits ("%02x" treats bytes as unsigned), so the
     * hash is always 64 characters; the text is encoded as UTF-8.
     */
    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
