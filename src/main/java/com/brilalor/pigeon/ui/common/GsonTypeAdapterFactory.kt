package com.brilalor.pigeon.ui.common

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class GsonTypeAdapterFactory : TypeAdapterFactory {

    override fun <T : Any?> create(gson: Gson?, type: TypeToken<T>): TypeAdapter<T> {
        var adapter = gson?.getDelegateAdapter(this,type);

        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                adapter?.write(out, value)
            }

            override fun read(jr: JsonReader): T? {
                return try {
                    adapter?.read(jr)
                } catch (e: Throwable) {
                    consumeAll(jr);
                    null
                }
            }

            private fun consumeAll(jr: JsonReader) {
                if (jr.hasNext()) {
                    val token = jr.peek();
                    if (token === JsonToken.STRING) {
                        jr.nextString();
                    } else if (token === JsonToken.BEGIN_ARRAY) {
                        jr.beginArray();
                        consumeAll(jr);
                        jr.endArray();
                    } else if (token === JsonToken.BEGIN_OBJECT) {
                        jr.beginObject();
                        consumeAll(jr)
                        jr.endObject();
                    } else if (token === JsonToken.END_ARRAY) {
                        jr.endArray();
                    } else if (token === JsonToken.END_OBJECT) {
                        jr.endObject();
                    } else if (token === JsonToken.NUMBER) {
                        jr.nextString();
                    } else if (token === JsonToken.BOOLEAN) {
                        jr.nextBoolean();
                    } else if (token === JsonToken.NAME) {
                        jr.nextName();
                        consumeAll(jr);

                    } else if (token === JsonToken.NULL) {
                        jr.nextNull()
                    }
                }
            }
        }
    }
}
