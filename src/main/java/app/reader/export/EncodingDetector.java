package app.reader.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Guesses a text file's encoding from its first bytes: a UTF-16 byte order mark, else UTF-8 when
 * the bytes decode as UTF-8, else GBK. Returns an index into CharsetNames.NAMES.
 */
public class EncodingDetector {
    private static final int SAMPLE = 65536;

    public int detect(File file) {
        byte[] buffer = new byte[SAMPLE];
        int len = 0;
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while (len < SAMPLE && (n = in.read(buffer, len, SAMPLE - len)) > 0) {
                len += n;
            }
        } catch (IOException e) {
            return 0;
        }
        if (len >= 2 && (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xFE) {
            return 2;
        }
        if (len >= 2 && (buffer[0] & 0xFF) == 0xFE && (buffer[1] & 0xFF) == 0xFF) {
            return 3;
        }
        // endOfInput false: a sample cut inside a multi-byte character is no error.
        CoderResult result = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(buffer, 0, len), CharBuffer.allocate(len), false);
        return result.isError() ? 1 : 0;
    }
}
