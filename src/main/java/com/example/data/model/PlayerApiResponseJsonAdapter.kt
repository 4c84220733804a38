/*
 * Converts between JSON objects and PlayerApiResponse with Moshi, reading and writing seventeen
 * optional fields under fixed names. The options table and three value adapters are built once per
 * Moshi instance. fromJson matches each incoming name against the table, hands the value to the
 * adapter for its type, and records in a bit mask which fields appeared. When every field
 * appeared, the primary constructor is called directly; otherwise a reflectively found constructor
 * receives the mask so absent fields take PlayerApiResponse's declared defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlayerApiResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlayerApiResponse>() {
  /**
   * The index order here is the contract for fromJson: selectName returns a position in this list,
   * so name k must match branch k and bit k of the mask, and inserting a name in the middle shifts
   * every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("movieId", "seriesId", "seasonId",
      "episodeId", "videoId", "tmdbId", "title", "seriesTitle", "description", "logo", "backdrop",
      "server", "season", "episode", "url", "resumePosition", "subtitles")

  /**
   * One adapter serves all fifteen String fields, and its nullable type lets a JSON null read back
   * as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "movieId")

  /**
   * Uses the boxed Long so that a JSON null for resumePosition can be held, which a primitive long
   * could not do.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "resumePosition")

  private val nullableListOfPlayerSubtitleAdapter: JsonAdapter<List<PlayerSubtitle>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PlayerSubtitle::class.java),
      emptySet(), "subtitles")

  /**
   * Caches the default-arguments constructor after the first partial object is read. Volatile
   * makes the stored reference visible across threads, and a race only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PlayerApiResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PlayerApiResponse").append(')') }

  override fun fromJson(reader: JsonReader): PlayerApiResponse {
    var movieId: String? = null
    var seriesId: String? = null
    var seasonId: String? = null
    var episodeId: String? = null
    var videoId: String? = null
    var tmdbId: String? = null
    var title: String? = null
    var seriesTitle: String? = null
    var description: String? = null
    var logo: String? = null
    var backdrop: String? = null
    var server: String? = null
    var season: String? = null
    var episode: String? = null
    var url: String? = null
    var resumePosition: Long? = null
    var subtitles: List<PlayerSubtitle>? = null
    // Starts with all 32 bits set, and each branch clears the bit for the field it read. After the
    // loop, a set bit among the low seventeen means that field never appeared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A name present with an explicit null still clears its bit, so null is passed on
          // instead of the default. A repeated name overwrites the earlier value.
          movieId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          seriesId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          seasonId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          episodeId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          videoId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          tmdbId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          seriesTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          logo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          backdrop = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          server = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          season = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          episode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          resumePosition = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          subtitles = nullableListOfPlayerSubtitleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unconsumed, so the name is skipped first and then
          // its value, which may be a nested object or array; this keeps the reader on the next
          // name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The constant 0xfffe0000 is the mask with only bits 0 to 16 cleared, meaning all seventeen
    // names appeared and no default is needed. For example, JSON holding only title clears bit 6
    // alone, leaving 0xffffffbf, which takes the else branch.
    if (mask0 == 0xfffe0000.toInt()) {
      return PlayerApiResponse(
        movieId = movieId,
        seriesId = seriesId,
        seasonId = seasonId,
        episodeId = episodeId,
        videoId = videoId,
        tmdbId = tmdbId,
        title = title,
        seriesTitle = seriesTitle,
        description = description,
        logo = logo,
        backdrop = backdrop,
        server = server,
        season = season,
        episode = episode,
        url = url,
        resumePosition = resumePosition,
        subtitles = subtitles,
      )
    } else {
      // Looks up the Kotlin default-arguments constructor: the seventeen field types in
      // declaration order, then an int mask and DefaultConstructorMarker. This list must track
      // PlayerApiResponse's properties exactly, or getDeclaredConstructor throws.
      val localConstructor: Constructor<PlayerApiResponse> = this.constructorRef ?:
          PlayerApiResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Long::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Set bits in mask0 tell the constructor which parameters to replace with their defaults,
      // and the trailing null fills the marker slot. Reflection errors are not caught here.
      return localConstructor.newInstance(
          movieId,
          seriesId,
          seasonId,
          episodeId,
          videoId,
          tmdbId,
          title,
          seriesTitle,
          description,
          logo,
          backdrop,
          server,
          season,
          episode,
          url,
          resumePosition,
          subtitles,
          mask0,
          null,
      )
    }
  }

  /**
   * Writes every property under the same names fromJson reads, in options order. Whether null
   * properties appear in the output is left to the writer's serializeNulls setting.
   */
  override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: PlayerApiResponse?) {
    // A null top-level value is refused rather than written as JSON null; wrapping with nullSafe()
    // allows it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("movieId")
    nullableStringAdapter.toJson(writer, value_.movieId)
    writer.name("seriesId")
    nullableStringAdapter.toJson(writer, value_.seriesId)
    writer.name("seasonId")
    nullableStringAdapter.toJson(writer, value_.seasonId)
    writer.name("episodeId")
    nullableStringAdapter.toJson(writer, value_.episodeId)
    writer.name("videoId")
    nullableStringAdapter.toJson(writer, value_.videoId)
    writer.name("tmdbId")
    nullableStringAdapter.toJson(writer, value_.tmdbId)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("seriesTitle")
    nullableStringAdapter.toJson(writer, value_.seriesTitle)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("logo")
    nullableStringAdapter.toJson(writer, value_.logo)
    writer.name("backdrop")
    nullableStringAdapter.toJson(writer, value_.backdrop)
    writer.name("server")
    nullableStringAdapter.toJson(writer, value_.server)
    writer.name("season")
    nullableStringAdapter.toJson(writer, value_.season)
    writer.name("episode")
    nullableStringAdapter.toJson(writer, value_.episode)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("resumePosition")
    nullableLongAdapter.toJson(writer, value_.resumePosition)
    writer.name("subtitles")
    nullableListOfPlayerSubtitleAdapter.toJson(writer, value_.subtitles)
    writer.endObject()
  }
}
