/*
 * RequestModel with name, text, TTS flag and voice file; omitting voice creates an empty .mp3 temp
 * file.
 */
package com.brilalor.pigeon.network.model

import java.io.File

class RequestCVTplModel(
    var name: String? = "",
    var contentTxt:String? = "",
    var isTts:Boolean? = true,
    var voice: File? = File.createTempFile("empty", ".mp3")
) : RequestModel() {
}
