package com.sollario.mustachetest.component.io;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves and loads Serializable objects as files in the app's files folder, by name.
 */
public class SavedObjectsIO {

    /**
     * Writes the object (which must be Serializable) to a file of that name, replacing any
     * earlier one. Failures are printed and leave no file behind.
     */
    public static void saveToFile(Context context, Object object, String name) {
        File file = new File(context.getFilesDir(), name);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * Returns the object saved under that name, or null when there is none or it can't be read.
     */
    public static Object loadFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
