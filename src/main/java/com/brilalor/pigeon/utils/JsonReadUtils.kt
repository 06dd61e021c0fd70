/*
 * Reads a text stream, such as a raw Android resource, into one String, decoding UTF-8 unless a
 * charset name is given. A single lazily created instance is reached through the companion's
 * instance property.
 */
package com.brilalor.pigeon.utils

import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException

class JsonReadUtils private constructor() {

    operator fun get(context: Context, id: Int) : String {

        val inputStream: InputStream = context.resources.openRawResource(id)

        return read(inputStream)
    } // end get

    fun read(inputStream: InputStream): String {
        return read(
            inputStream,
            "utf-8"
        )
    } // end read

    /**
     * Lines are joined with their line terminators dropped. On an unsupported charset or a read
     * error, the stack trace is printed and an empty string is returned.
     */
    fun read(inputStream: InputStream, encode: String): String {
        var json = ""
        try {
            val reader = BufferedReader(
                InputStreamReader(inputStream, encode)
            )

            var line = reader.readLine()
            while (line != null) {
                json += line
                line = reader.readLine()
            }
            inputStream.close()
            return json

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return ""
    } // end read

    companion object {

        val instance: JsonReadUtils
            get() = StreamUtilsInstance.jsonReadUtils
    } // object

    /**
     * Holds the sole JsonReadUtils, created the first time instance is read.
     */
    private object StreamUtilsInstance {
        val jsonReadUtils = JsonReadUtils()
    } // object

} // end class
