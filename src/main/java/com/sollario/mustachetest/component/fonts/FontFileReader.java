/*
 * readTTF buffers the whole stream in memory and closes it, then readPostScriptName walks the
 * font's table directory to the 'name' table. It returns the first id-6 record that is not
 * Macintosh, and falls back to a Macintosh one only when no other exists. Offsets are read in
 * ByteBuffer's default big-endian order, which the font format uses.
 */
package com.sollario.mustachetest.component.fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads the PostScript name (name id 6 of the 'name' table) of a TrueType or OpenType font.
 */
public class FontFileReader {

    /**
     * Null when the name table has no id-6 record.
     */
    protected String mPostScriptName;

    /**
     * Reads the whole font from the stream and closes it.
     */
    public static FontFileReader readTTF(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }

        FontFileReader reader = new FontFileReader();
        reader.mPostScriptName = readPostScriptName(ByteBuffer.wrap(bytes.toByteArray()));
        return reader;
    }

    public String getPostScriptName() {
        return mPostScriptName;
    }

    protected static String readPostScriptName(ByteBuffer font) throws IOException {
        // numTables is the unsigned 16-bit value at byte 4. The directory records begin at byte 12
        // and are 16 bytes each (tag, checksum, offset, length), so table 2's record is at 12 + 2
        // * 16 = 44.
        int numTables = font.getShort(4) & 0xFFFF;
        for (int i = 0; i < numTables; i++) {
            int record = 12 + i * 16;
            String tag = new String(new byte[]{font.get(record), font.get(record + 1), font.get(record + 2), font.get(record + 3)}, StandardCharsets.US_ASCII);
            if (tag.equals("name")) {
                // The table offset is absolute from the start of the file.
                int table = font.getInt(record + 8);
                // The name table header holds the record count at +2 and the string-storage offset
                // at +4. The 12-byte records start at +6, with nameID at +6, length at +8 and
                // offset at +10 within each record.
                int count = font.getShort(table + 2) & 0xFFFF;
                int strings = table + (font.getShort(table + 4) & 0xFFFF);
                String fallback = null;
                for (int j = 0; j < count; j++) {
                    int nameRecord = table + 6 + j * 12;
                    int platformId = font.getShort(nameRecord) & 0xFFFF;
                    int nameId = font.getShort(nameRecord + 6) & 0xFFFF;
                    int length = font.getShort(nameRecord + 8) & 0xFFFF;
                    int offset = font.getShort(nameRecord + 10) & 0xFFFF;
                    if (nameId != 6) {
                        continue;
                    }
                    byte[] raw = new byte[length];
                    for (int k = 0; k < length; k++) {
                        raw[k] = font.get(strings + offset + k);
                    }
                    // Windows (3) and Unicode (0) names are UTF-16BE; Macintosh (1) names are 8-bit.
                    if (platformId == 1) {
                        // Each Macintosh record overwrites the fallback, so the last one is kept
                        // unless a non-Macintosh record returns first.
                        fallback = new String(raw, StandardCharsets.ISO_8859_1);
                    } else {
                        return new String(raw, StandardCharsets.UTF_16BE);
                    }
                }
                return fallback;
            }
        }
        // A font without a 'name' table is rejected. Offsets pointing past the buffer make
        // ByteBuffer throw IndexOutOfBoundsException instead.
        throw new IOException("No name table");
    }
}
