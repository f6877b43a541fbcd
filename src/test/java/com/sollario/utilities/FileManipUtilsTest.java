/*
 * Checks the FileManipUtils helpers against Robolectric's app storage. Objects saved under a name
 * load back equal, a second save under the same name replaces the first, and loading gives null
 * once the file is deleted or was never saved. Text files load as UTF-8, a missing one gives null,
 * and a copied file loads back the same text.
 */
package com.sollario.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FileManipUtilsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void savedObjectLoadsBackUntilDeleted() {
        HashMap<String, String> scheme = new HashMap<>();
        scheme.put("background", "#ffffff");
        assertTrue(FileManipUtils.saveToFile(mContext, scheme, "splashColours"));
        // loadFile returns a plain Object, so the map is compared by equality rather than by type.
        assertEquals(scheme, FileManipUtils.loadFile(mContext, "splashColours"));

        scheme.put("background", "#000000");
        // Saving again under the same name replaces the earlier contents.
        FileManipUtils.saveToFile(mContext, scheme, "splashColours");
        assertEquals("#000000", ((HashMap<?, ?>) FileManipUtils.loadFile(mContext, "splashColours")).get("background"));

        assertTrue(FileManipUtils.deleteFile(mContext, "splashColours"));
        // A deleted or never-saved name gives null rather than an exception.
        assertNull(FileManipUtils.loadFile(mContext, "splashColours"));
        assertNull(FileManipUtils.loadFile(mContext, "neverSaved"));
    }

    @Test
    public void textFilesLoadAsUtf8AndCopy() throws Exception {
        File file = new File(mContext.getCacheDir(), "config/app.json");
        // The config folder does not exist in a fresh cache directory, so it is created before
        // writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ü takes two bytes in UTF-8, so reading with any other charset would change the text.
            out.write("{\"name\":\"Zürich\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("{\"name\":\"Zürich\"}", FileManipUtils.loadFileAsString(mContext, file.getAbsolutePath()));
        // A path that does not exist gives null.
        assertNull(FileManipUtils.loadFileAsString(mContext, file.getAbsolutePath() + ".missing"));

        File copy = new File(mContext.getCacheDir(), "copy.json");
        // copy reports success with true, and the copy is then read back to prove its contents
        // match.
        assertTrue(FileManipUtils.copy(file, copy));
        assertEquals("{\"name\":\"Zürich\"}", FileManipUtils.loadFileAsString(mContext, copy.getAbsolutePath()));
    }
}
