/*
 * Converts between JSON objects and PlayerSubtitle, reading and writing label, file and kind as
 * nullable strings. fromJson clears a mask bit for each known name it reads and skips unknown
 * names. If all three names appeared, it calls the constructor directly; otherwise it uses the
 * cached default-arguments constructor, so missing fields become null.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlayerSubtitleJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlayerSubtitle>() {
  private val options: JsonReader.Options = JsonReader.Options.of("label", "file", "kind")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "label")

  @Volatile
  private var constructorRef: Constructor<PlayerSubtitle>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("PlayerSubtitle").append(')') }

  override fun fromJson(reader: JsonReader): PlayerSubtitle {
    var label: String? = null
    var file: String? = null
    var kind: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          label = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          file = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          kind = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The constant 0xfffffff8 has only bits 0 to 2 cleared, meaning all three names were read. For
    // example, an object with only file clears bit 1, leaving 0xfffffffd, so the reflective path
    // gives label and kind their null defaults.
    if (mask0 == 0xfffffff8.toInt()) {
      return PlayerSubtitle(
        label = label,
        file = file,
        kind = kind,
      )
    } else {
      // The parameter list is three Strings, the int mask and the marker. It must follow
      // PlayerSubtitle's constructor, or the lookup throws.
      val localConstructor: Constructor<PlayerSubtitle> = this.constructorRef ?:
          PlayerSubtitle::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Bits still set in mask0 mark the parameters whose null default applies, and the final null
      // fills the marker slot.
      return localConstructor.newInstance(
          label,
          file,
          kind,
          mask0,
          null,
      )
    }
  }

  override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: PlayerSubtitle?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("file")
    nullableStringAdapter.toJson(writer, value_.file)
    writer.name("kind")
    nullableStringAdapter.toJson(writer, value_.kind)
    writer.endObject()
  }
}
