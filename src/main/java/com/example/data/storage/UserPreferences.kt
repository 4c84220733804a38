/*
 * Persists the signed-in user session and per-series episode progress as JSON strings in one
 * private SharedPreferences file. The session is one JSON object under a single key, read back
 * into UserSession and removed by clearSession. Each episode save writes its own entry plus a
 * per-series pointer to that episode. getSeriesEpisodesProgress rebuilds a series by scanning
 * every stored key for its prefix, and getLastWatchedEpisode parses the pointer.
 */
package com.example.data.storage

import android.content.Context
import android.content.SharedPreferences
import com.example.data.model.UserSession
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Helper de persistência usando SharedPreferences para persistir perfil e progressos de episódios de séries.
 */
class UserPreferences(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "criaflix_tv_prefs", Context.MODE_PRIVATE
    )

    companion object {
        private const val KEY_USER = "current_user_session"
        private const val KEY_SERIES_PREFIX = "series_ep_"
        private const val KEY_SERIES_LAST = "series_last_"
    }

    fun saveUserSession(user: UserSession) {
        val json = JSONObject().apply {
            put("id", user.id)
            put("username", user.username)
            // Absent optional values are stored as JSON null, which getUserSession turns back into
            // Kotlin null through isNull.
            put("email", user.email ?: JSONObject.NULL)
            put("name", user.name ?: JSONObject.NULL)
            put("image", user.image ?: JSONObject.NULL)
            put("isVip", user.isVip)
            put("subscriptionStatus", user.subscriptionStatus ?: JSONObject.NULL)
            put("subscriptionEndDate", user.subscriptionEndDate ?: JSONObject.NULL)
            put("subscriptionPlan", user.subscriptionPlan ?: JSONObject.NULL)
        }
        // apply writes to disk asynchronously, but the in-memory value is visible to the next
        // getUserSession call at once.
        prefs.edit().putString(KEY_USER, json.toString()).apply()
    }

    fun getUserSession(): UserSession? {
        val raw = prefs.getString(KEY_USER, null) ?: return null
        // id and username are required: if either is missing or the wrong type, getInt or
        // getString throws and the catch returns null, as it does for unparseable JSON; isVip
        // defaults to false when absent.
        return try {
            val json = JSONObject(raw)
            UserSession(
                id = json.getInt("id"),
                username = json.getString("username"),
                email = if (json.isNull("email")) null else json.getString("email"),
                name = if (json.isNull("name")) null else json.getString("name"),
                image = if (json.isNull("image")) null else json.getString("image"),
                isVip = json.optBoolean("isVip", false),
                subscriptionStatus = if (json.isNull("subscriptionStatus")) null else json.getString("subscriptionStatus"),
                subscriptionEndDate = if (json.isNull("subscriptionEndDate")) null else json.getString("subscriptionEndDate"),
                subscriptionPlan = if (json.isNull("subscriptionPlan")) null else json.getString("subscriptionPlan")
            )
        } catch (e: Throwable) {
            null
        }
    }

    fun clearSession() {
        prefs.edit().remove(KEY_USER).apply()
    }

    // Progressos de episódios de séries com data formatada
    fun saveEpisodeWatchProgress(seriesId: Int, season: Int, episode: Int, progressSeconds: Int, durationSeconds: Int, isCompleted: Boolean) {
        // Key example: seriesId 7, season 2, episode 5 gives series_ep_7_2_5, so saving the same
        // episode again overwrites its entry.
        val key = "${KEY_SERIES_PREFIX}${seriesId}_${season}_${episode}"
        // The timestamp is taken at save time in the device's default locale and stored only as
        // display text; nothing parses it back.
        val now = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date())
        val state = JSONObject().apply {
            put("season", season)
            put("episode", episode)
            put("progressSeconds", progressSeconds)
            put("durationSeconds", durationSeconds)
            put("isCompleted", isCompleted)
            put("watchedAt", now)
        }
        // Both values go through one editor, so they are applied together; the pointer always
        // names the most recently saved episode, not the furthest one.
        prefs.edit()
            .putString(key, state.toString())
            .putString(KEY_SERIES_LAST + seriesId, "${season}_${episode}")
            .apply()
    }

    fun getSeriesEpisodesProgress(seriesId: Int): Map<String, EpisodeWatchState> {
        val map = mutableMapOf<String, EpisodeWatchState>()
        // prefs.all returns every entry in the file, so each call scans the session and all series
        // entries.
        val allPrefs = prefs.all
        // The trailing underscore keeps series 1 from matching series 12, since series_ep_12_1_1
        // does not start with series_ep_1_.
        val prefix = "${KEY_SERIES_PREFIX}${seriesId}_"
        allPrefs.forEach { (k, v) ->
            if (k.startsWith(prefix) && v is String) {
                try {
                    val json = JSONObject(v)
                    val season = json.getInt("season")
                    val episode = json.getInt("episode")
                    val state = EpisodeWatchState(
                        season = season,
                        episode = episode,
                        progressSeconds = json.optInt("progressSeconds", 0),
                        durationSeconds = json.optInt("durationSeconds", 0),
                        isCompleted = json.optBoolean("isCompleted", false),
                        watchedAtFormatted = json.optString("watchedAt", "")
                    )
                    // The map key is rebuilt from the stored JSON, e.g. season 2 episode 5 gives
                    // 2_5; entries lacking season or episode, or not valid JSON, are skipped by
                    // the catch.
                    map["${season}_${episode}"] = state
                } catch (e: Throwable) {
                    // ignore
                }
            }
        }
        return map
    }

    /**
     * Reads the pointer written by saveEpisodeWatchProgress, e.g. 2_5 becomes Pair(2, 5); a
     * missing pointer, a split into other than two parts, or a non-numeric part yields null.
     */
    fun getLastWatchedEpisode(seriesId: Int): Pair<Int, Int>? {
        val raw = prefs.getString(KEY_SERIES_LAST + seriesId, null) ?: return null
        val parts = raw.split("_")
        if (parts.size == 2) {
            val s = parts[0].toIntOrNull() ?: return null
            val e = parts[1].toIntOrNull() ?: return null
            return Pair(s, e)
        }
        return null
    }
}
