/*
 * Serializes a list of parts into a multipart/form-data body in this in-memory byte stream. Each
 * part gets a boundary line, a Content-Disposition header (with a filename only for file parts),
 * optional encoding, type and length headers, a blank line, its payload and a trailing CRLF. The
 * body ends with a closing boundary.
 */
package com.cyvazo.sdk.commmon.http

import com.cyvazo.android.common.http.model.part.ByteArrayPart
import com.cyvazo.android.common.http.model.part.ContentPart
import com.cyvazo.android.common.http.model.part.FilePart
import com.cyvazo.android.common.http.model.part.Part
import com.cyvazo.android.common.http.model.part.StringPart

import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException

/**
 * Encodes as UTF-8, so header text and string payloads use the same byte encoding.
 */
internal fun ByteArrayOutputStream.writeString(string: String) {
    write(string.toByteArray(charset = Charsets.UTF_8))
}

@Throws(FileNotFoundException::class)
internal fun ByteArrayOutputStream.writeMultipartBody(parts: List<Part>, boundary: String) {
    for (part in parts) {
        val isFilePart = part is FilePart
        if (part is FilePart) {
            // Checked before this part's boundary is written, so a missing file stops the body
            // after the previous complete part.
            if (!part.file.exists()) throw FileNotFoundException("File body part '${part.file.absolutePath}' doesn't exist")
        }

        writeString("--$boundary\r\n")
        writeString(
            buildString {
                append(
                    when (part) {
                        is FilePart -> "Content-Disposition: form-data; name=\"${part.name}\"; filename=\"${part.file.name}\""
                        is StringPart,
                        is ByteArrayPart,
                        is ContentPart -> "Content-Disposition: form-data; name=\"${part.name}\""
                    }
                )
            }
        )
        writeString("\r\n")
        // Only string parts leave out the binary transfer header.
        if (isFilePart || part is ByteArrayPart || part is ContentPart) {
            writeString("Content-Transfer-Encoding: binary\r\n")
        }
        if (part.contentEncoding != null) {
            writeString("Content-Encoding: ${part.contentEncoding}\r\n")
        }
        writeString("Content-Type: ${part.contentType}\r\n")
        // The length comes from the part itself, not from counting the bytes written below.
        writeString("Content-Length: ${part.length}\r\n")
        writeString("\r\n")

        when (part) {
            is FilePart -> part.file.inputStream().use { it.copyTo(this) }
            is StringPart -> writeString(part.string)
            is ByteArrayPart -> write(part.bytes)
            is ContentPart -> {
                part.copyInto(this)
            }
        }

        writeString("\r\n")
    }
    // With boundary "xyz", each part opens with "--xyz" and the body closes with "--xyz--".
    writeString("--$boundary--\r\n")
}
