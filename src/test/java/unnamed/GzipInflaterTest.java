/*
 * Checks that GzipInflater.inflate gives back exactly the bytes that GZIPOutputStream compressed,
 * for a short ASCII form and for a long UTF-8 text that repeats.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** The game's own inflater reads gzip streams made by java.util.zip (fixed and dynamic trees). */
public class GzipInflaterTest {
    static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the GZIPOutputStream writes the gzip trailer, so toByteArray is read only after
        // the block ends. Reading it earlier would hand the inflater a truncated stream.
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(data);
        }
        return out.toByteArray();
    }

    @Test
    public void inflatesShortAndRepetitiveStreams() throws Exception {
        byte[] small = "<form nm='a'/>".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(small, GzipInflater.inflate(gzip(small)));
        StringBuilder text = new StringBuilder();
        // The 400 rows cycle through 37 numbers, so the text repeats every 37 rows and mixes
        // multibyte UTF-8 with ASCII.
        for (int i = 0; i < 400; i++) {
            text.append("西游 row ").append(i % 37).append(';');
        }
        byte[] large = text.toString().getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(large, GzipInflater.inflate(gzip(large)));
    }
}
