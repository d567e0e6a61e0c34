package com.cyvazo.android.common.http.model.part

import java.io.File
import java.io.IOException
import java.io.OutputStream

/** One part of a multipart form body: its field name, content type, optional content encoding and length in bytes. */
sealed class Part(val name: String, val contentType: String, val contentEncoding: String?) {
    abstract val length: Long
}

/** A file's bytes, sent under the file's own name. */
class FilePart(name: String, val file: File, contentType: String, contentEncoding: String?) :
    Part(name, contentType, contentEncoding) {
    override val length: Long get() = file.length()
}

/** A text, sent as UTF-8. */
class StringPart(name: String, val string: String, contentType: String, contentEncoding: String?) :
    Part(name, contentType, contentEncoding) {
    override val length: Long get() = string.toByteArray(Charsets.UTF_8).size.toLong()
}

class ByteArrayPart(name: String, val bytes: ByteArray, contentType: String, contentEncoding: String?) :
    Part(name, contentType, contentEncoding) {
    override val length: Long get() = bytes.size.toLong()
}

/** Content that the caller writes itself: it gives the length and copies exactly that many bytes. */
abstract class ContentPart(name: String, contentType: String, contentEncoding: String?) :
    Part(name, contentType, contentEncoding) {
    @Throws(IOException::class)
    abstract fun copyInto(stream: OutputStream)
}
