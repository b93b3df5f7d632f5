/*
 * Wraps the adapter Gson would otherwise use for every type. A value that fails to parse then
 * becomes null instead of aborting the whole read. `getDelegateAdapter` skips this factory, so
 * wrapping does not recurse.
 */
package app.common2

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

// 自定义 TypeAdapterFactory
class SafeTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val delegate = gson.getDelegateAdapter(this, type)
        return SafeTypeAdapter(delegate)
    }

    // 自定义 TypeAdapter
    class SafeTypeAdapter<T>(private val delegate: TypeAdapter<T>) : TypeAdapter<T>() {
        /**
         * After a failure, one pending name or value is skipped, but only while the current
         * container still has elements.
         */
        override fun read(reader: JsonReader): T? {
            return try {
                delegate.read(reader)
            } catch (e: Exception) {
                // 检查当前 token
                if (reader.hasNext()) {
                    if (reader.peek() == JsonToken.NAME) {
                        reader.nextName() // 跳过键
                    } else {
                        reader.skipValue() // 跳过当前值
                    }
                }
                // 返回 null
                null
            }
        }

        /**
         * Writing is delegated unchanged; only reading is guarded.
         */
        override fun write(out: JsonWriter, value: T?) {
            delegate.write(out, value)
        }
    }
}
