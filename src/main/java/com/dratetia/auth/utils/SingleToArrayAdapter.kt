/*
 * Moshi factory and adapter that let a @SingleToArray List field accept an array or a lone value;
 * writing goes through the list adapter.
 */
package com.dratetia.auth.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Reads a List field marked @SingleToArray also when the JSON holds a single value instead of an
 * array: the value becomes a one-element list.
 */
class SingleToArrayAdapter(
    private val listAdapter: JsonAdapter<Any>,
    private val elementAdapter: JsonAdapter<Any>
) : JsonAdapter<Any>() {

    /**
     * Peeks without consuming, so the chosen adapter reads the whole value: 5 becomes [5], and
     * [5,6] is read as is.
     */
    override fun fromJson(reader: JsonReader): Any? =
        if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) listAdapter.fromJson(reader)
        else listOf(elementAdapter.fromJson(reader))

    override fun toJson(writer: JsonWriter, value: Any?) = listAdapter.toJson(writer, value)

    companion object {
        val INSTANCE = object : JsonAdapter.Factory {
            override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
                // Returns null without @SingleToArray so that Moshi tries other factories; others
                // leaves that annotation out, so the list adapter does not come back here.
                val others = Types.nextAnnotations(annotations, SingleToArray::class.java) ?: return null
                val elementType = Types.collectionElementType(type, List::class.java)
                return SingleToArrayAdapter(moshi.adapter(type, others), moshi.adapter(elementType))
            }
        }
    }
}
