package com.sollario.infinitypro.component.io;

import android.content.Context;

import com.sollario.readersdk.components.objects.SavedReaderPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Saved content kept as serialized objects in the app's files: reader bookmarks in
 * savedBookmarks.bodge, saved articles in savedArticles.bodge.
 */
public class SavedContentIO {

	public static final String READER_BOOKMARKS = "savedBookmarks.bodge";

	public static void saveToFile(Context context, Object obj, String fileName) {
		try {
			try (FileOutputStream fos = new FileOutputStream(context.getFileStreamPath(fileName));
					ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(obj);
				oos.close();
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** The object in the file, or null when there is none or it can't be read. */
	public static Object loadFile(Context context, String fileName) {
		try {
			File file = context.getFileStreamPath(fileName);
			if (file.exists()) {
				try (FileInputStream fis = new FileInputStream(file);
						ObjectInputStream ois = new ObjectInputStream(fis)) {
					Object o = ois.readObject();
					ois.close();
					fis.close();
					return o;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/** The saved reader bookmarks; an empty list when none are saved, null when the file is unreadable. */
	@SuppressWarnings("unchecked")
	public static ArrayList<SavedReaderPage> loadReaderBookmarks(Context context) {
		if (!context.getFileStreamPath(READER_BOOKMARKS).exists()) {
			return new ArrayList<SavedReaderPage>();
		}
		Object o = loadFile(context, READER_BOOKMARKS);
		return o instanceof ArrayList ? (ArrayList<SavedReaderPage>) o : null;
	}
}
