/*
 * Drives two static HTTP helpers. UrlBuilderKt.buildUrl appends form-encoded query pairs to a base
 * URL. MultipartBodyWriterKt.writeMultipartBody streams each part with its headers between
 * boundary lines, then writes a closing boundary. The expected texts fix the header order for
 * string, file, byte-array and content parts. They also show that writing stops at a part that
 * fails, after the earlier parts are already in the stream.
 */
package com.cyvazo.sdk.commmon.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cyvazo.android.common.http.model.Query;
import com.cyvazo.android.common.http.model.part.ByteArrayPart;
import com.cyvazo.android.common.http.model.part.ContentPart;
import com.cyvazo.android.common.http.model.part.FilePart;
import com.cyvazo.android.common.http.model.part.StringPart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class HttpWritersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void buildsUrlWithEncodedQuery() {
        // The space becomes + and & becomes %26, so the value can't split into a second pair. The
        // pairs keep list order, joined by &.
        assertEquals("https://api.example/find?q=cv+%26+letter&page=2", UrlBuilderKt.buildUrl("https://api.example/find",
                Arrays.asList(new Query("q", "cv & letter"), new Query("page", "2"))).toString());
        // With no queries, no '?' is added.
        assertEquals("https://api.example/find", UrlBuilderKt.buildUrl("https://api.example/find", Collections.emptyList()).toString());
    }

    @Test
    public void writesEachPartBetweenBoundaries() throws IOException {
        File file = folder.newFile("a.txt");
        Files.write(file.toPath(), "file".getBytes(StandardCharsets.UTF_8));
        // This part supplies its own length and bytes, and its declared length of 2 appears as its
        // Content-Length.
        ContentPart content = new ContentPart("c", "application/json", null) {
            public long getLength() {
                return 2;
            }

            public void copyInto(OutputStream stream) throws IOException {
                stream.write('{');
                stream.write('}');
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MultipartBodyWriterKt.writeMultipartBody(out, Arrays.asList(new StringPart("s", "é", "text/plain", null),
                new FilePart("f", file, "text/plain", null), new ByteArrayPart("b", new byte[] {65}, "application/octet-stream", "gzip"),
                content), "XB");
        // Content-Length counts bytes, not characters: é is two bytes in UTF-8, hence 2. The
        // string part alone lacks Content-Transfer-Encoding: binary. The file part takes its
        // filename from the File's name. Content-Encoding appears only where an encoding was
        // given. The final boundary ends with "--".
        assertEquals("--XB\r\nContent-Disposition: form-data; name=\"s\"\r\nContent-Type: text/plain\r\nContent-Length: 2\r\n\r\né\r\n"
                + "--XB\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\nContent-Transfer-Encoding: binary\r\n"
                + "Content-Type: text/plain\r\nContent-Length: 4\r\n\r\nfile\r\n"
                + "--XB\r\nContent-Disposition: form-data; name=\"b\"\r\nContent-Transfer-Encoding: binary\r\nContent-Encoding: gzip\r\n"
                + "Content-Type: application/octet-stream\r\nContent-Length: 1\r\n\r\nA\r\n"
                + "--XB\r\nContent-Disposition: form-data; name=\"c\"\r\nContent-Transfer-Encoding: binary\r\n"
                + "Content-Type: application/json\r\nContent-Length: 2\r\n\r\n{}\r\n--XB--\r\n", out.toString("UTF-8"));

        // a missing file stops the body before its part, after the parts already written
        ByteArrayOutputStream partial = new ByteArrayOutputStream();
        assertThrows(FileNotFoundException.class, () -> MultipartBodyWriterKt.writeMultipartBody(partial,
                Arrays.asList(new StringPart("s", "x", "text/plain", null), new FilePart("f", new File(folder.getRoot(), "gone"), "text/plain", null)), "XB"));
        // The string part is complete, but neither the file part's boundary nor the closing
        // boundary was written.
        assertEquals("--XB\r\nContent-Disposition: form-data; name=\"s\"\r\nContent-Type: text/plain\r\nContent-Length: 1\r\n\r\nx\r\n",
                partial.toString("UTF-8"));
    }
}
