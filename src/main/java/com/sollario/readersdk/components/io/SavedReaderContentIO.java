/*
 * Stores reader bookkeeping by Java serialization in private app files and manages edition folders
 * under getFilesDir()/pdfs/<publication>/<edition>/. saveToFile writes any object under a name;
 * the three map loaders read the files named by the constants below and return an empty map when a
 * file is missing or unreadable. deleteEdition reads saved pages to keep their hashed files while
 * clearing an edition folder, and deletePage reads saved editions to decide whether a page's PDF
 * may go. The size methods walk an edition folder recursively. Every method catches and prints its
 * exceptions instead of throwing.
 */
package com.sollario.readersdk.components.io;

import android.content.Context;
import android.util.Log;

import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.Consts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SavedReaderContentIO {

	/**
	 * Names passed to getFileStreamPath, so the files live in the app's private files directory;
	 * loadSavedEditions, loadSavedPages and loadTimeStamps each read one of them.
	 */
	public final static String SAVED_EDITIONS = "savedEditions.bodge";
	public final static String SAVED_EDITION_PAGES = "savedEditionPages.bodge";
	public final static String TIMESTAMPS = "editionPageTimeStamp";

	/** 
	 * Saves an Object to a file
	 * @param context
	 * @param obj
	 * @param fileName
	 */
	public static void saveToFile(Context context, Object obj, String fileName)
	{
		try
		{
			// Writes over any existing file of that name; the object and everything it references
			// must be serializable, otherwise writeObject throws, the error is only printed and
			// the caller gets no sign of failure.
			File file = context.getFileStreamPath(fileName);
			
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				// Closing the object stream flushes its buffer into fos; the finally block still
				// closes fos when writeObject fails.
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(obj);
				oos.close();
			}
			finally
			{
				fos.close();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Loads a HashMap of SavedPages files from Disk
	 * @param context
	 * @return
	 */
	public static HashMap<String, SavedReaderPage> loadSavedPages(Context context)
	{
		HashMap<String, SavedReaderPage> pageList = null;
		
		try
		{
			File file = context.getFileStreamPath(SAVED_EDITION_PAGES);

			// A missing file yields an empty map rather than null.
			if (file.exists())
			{
				FileInputStream fis = new FileInputStream(file);
				try
				{
					ObjectInputStream ois = new ObjectInputStream(fis);
					Object o = ois.readObject();
					// The cast checks only that the object is a HashMap; key and value types are
					// not checked, so mismatched contents surface later as a ClassCastException at
					// the caller. If the file holds some other type, pageList stays null and null
					// is returned.
					if (o instanceof HashMap<?, ?>)
					{
						@SuppressWarnings("unchecked")
						HashMap<String, SavedReaderPage> downloadedFiles = (HashMap<String, SavedReaderPage>) o;
						pageList = downloadedFiles;
					}
					ois.close();
				}
				finally
				{
					fis.close();
				}
			}
			else
			{
				pageList = new HashMap<String, SavedReaderPage>();
			}
		}
		catch (Exception ex)
		{
			// Any read failure, such as a corrupt or truncated file, is treated like a missing
			// file and yields an empty map.
			ex.printStackTrace();
			pageList = new HashMap<String, SavedReaderPage>();
		}

		return pageList;
	}

	/**
	 * Loads a HashMap of EditionStubs files from Disk
	 * @param context
	 * @return
	 */
	public static HashMap<String, EditionStub> loadSavedEditions(Context context)
	{
		HashMap<String, EditionStub> editionList = null;
		
		try
		{
			File file = context.getFileStreamPath(SAVED_EDITIONS);

			if (file.exists())
			{
				FileInputStream fis = new FileInputStream(file);
				try
				{
					ObjectInputStream ois = new ObjectInputStream(fis);
					Object o = ois.readObject();
					// Same handling as loadSavedPages: non-map contents give null, a missing file
					// or any error gives an empty map.
					if (o instanceof HashMap<?, ?>)
					{
						@SuppressWarnings("unchecked")
						HashMap<String, EditionStub> downloadedFiles = (HashMap<String, EditionStub>) o;
						editionList = downloadedFiles;
					}
					ois.close();
				}
				finally
				{
					fis.close();
				}
			}
			else
			{
				editionList = new HashMap<String, EditionStub>();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			editionList = new HashMap<String, EditionStub>();
		}

		return editionList;
	}

	/**
	 * Loads a HashMap of time stamps of a users access to a edition
	 * @param context
	 * @return
	 */
	public static HashMap<String, Object[]> loadTimeStamps(Context context)
	{
		HashMap<String, Object[]> stampList = null;
		
		try
		{
			File file = context.getFileStreamPath(TIMESTAMPS);

			if (file.exists())
			{
				FileInputStream fis = new FileInputStream(file);
				try
				{
					ObjectInputStream ois = new ObjectInputStream(fis);
					Object o = ois.readObject();
					// Each key maps to an Object array whose contents are not checked here.
					if (o instanceof HashMap<?, ?>)
					{
						@SuppressWarnings("unchecked")
						HashMap<String, Object[]> downloadedFiles = (HashMap<String, Object[]>) o;
						stampList = downloadedFiles;
					}
					ois.close();
				}
				finally
				{
					fis.close();
				}
			}
			else
			{
				stampList = new HashMap<String, Object[]>();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			stampList = new HashMap<String, Object[]>();
		}

		return stampList;
	}

	/**
	 * Loads a saved EditionStub from disk
	 * @param context - Context object
	 * @param fileName - Name of file to load from
	 * @return
	 */
	public static EditionStub loadEdition(Context context, String fileName)
	{
		// Returns null in three cases: no file of that name, a file holding something other than
		// an EditionStub, or any read error.
		try
		{
			File file = context.getFileStreamPath(fileName);

			if (file.exists())
			{
				FileInputStream fis = new FileInputStream(file);
				try
				{
					ObjectInputStream ois = new ObjectInputStream(fis);
					Object o = ois.readObject();
					EditionStub editionStub = null;
					if (o instanceof EditionStub)
					{
						editionStub = (EditionStub) o;
					}
					ois.close();
					return editionStub;
				}
				finally
				{
					// The return inside the try still runs this finally, so the stream is closed
					// on success as well.
					fis.close();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/*****************************************************************************************************************
	 * Delete Methods
	 *****************************************************************************************************************/

	/**
	 * Deletes entire edition
	 * @param context
	 * @param deleteEdition
	 */
	public static void deleteEdition(Context context, EditionStub deleteEdition)
	{
		if (deleteEdition != null)
		{
			try
			{
				final String baseFolder = context.getFilesDir().toString() + "/pdfs/";
				final String folderPath = baseFolder + deleteEdition.mPubGuid + "/" + deleteEdition.mEditionGuid + "/";

				// list() gives null when the folder does not exist or cannot be read, and then
				// nothing is deleted.
				String[] filesToDelete = new File(folderPath).list();
				if (filesToDelete != null && filesToDelete.length > 0)
				{
					HashMap<String, SavedReaderPage> saved = loadSavedPages(context);
					
					//Get any saved pages hash'd url's
					ArrayList<String> dontDeletes = new ArrayList<String>();
					// Files in the folder are named by ReaderManager.hash of their URL, so each
					// saved page adds the two hashes it is stored under; saved pages of every
					// edition are added, not only this one.
					if (saved != null && saved.size() > 0)
					{
						V3_Application.getInstance();
						
						Set<Map.Entry<String, SavedReaderPage>> pList = saved.entrySet();
						Map<String, String> queryString = new HashMap<String, String>();
						// Every saved page's image URL is built with this same query, h set to
						// ReaderManager.mEditionCoverSize.
						queryString.put("h", ReaderManager.mEditionCoverSize);
						
						for (Map.Entry<String, SavedReaderPage> page : pList)
						{
							SavedReaderPage sPage = page.getValue();
							if (sPage != null)
							{
								String imageUrl = EncryptionUtils.getImageURL(sPage.isEncrypted, queryString);
								
								dontDeletes.add(ReaderManager.hash(sPage.pdfUrl));
								// Rebuilds the page image key: for page 3 of edition E in
								// publication P the hashed string is imageUrl +
								// "E&pnum=3&pguid=P".
								dontDeletes.add(ReaderManager.hash(imageUrl + sPage.editionGuid + "&pnum=" + sPage.pageNumber + "&pguid=" + sPage.publicationGuid));
							}
						}
						
						dontDeletes.trimToSize();
					}
					
					//Delete all files not saved
					boolean deleteFile = false;
					// Every listed name not in dontDeletes is deleted; a non-empty subfolder fails
					// to delete and just logs false.
					for (String child : filesToDelete)
					{
						// Reset per file so the debug log shows false for kept files instead of
						// the previous file's result.
						deleteFile = false;
						
						//Not in list - delete
						if (!dontDeletes.contains(child))
						{
							deleteFile = new File(folderPath + child).delete();
						}
						
						if (Consts.isDebug)
						{
							Log.w("SavedReaderContentIO", "Deleted: [" + child + "] " + deleteFile);
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Deletes a single page of an edition
	 * @param context
	 * @param deletePage
	 */
	public static void deletePage(Context context, SavedReaderPage deletePage)
	{
		if (deletePage != null)
		{
			try
			{
				final String baseFolder = context.getFilesDir().toString() + "/pdfs/";
				final String folderPath = baseFolder + deletePage.publicationGuid + "/" + deletePage.editionGuid + "/";
				
				File file = new File(folderPath);
				// Only the page's PDF, named by the hash of pdfUrl, is considered; other files in
				// the folder are left alone.
				final String hashedFile = ReaderManager.hash(deletePage.pdfUrl);
				file = new File(folderPath + hashedFile);
				
				boolean deleteFile = false;
				
				//Pdf - Delete if no edition record
				HashMap<String, EditionStub> editionList = loadSavedEditions(context);
				// With saved editions on record, the PDF is kept while its edition is still saved
				// as a whole; with a null or empty map the PDF is deleted whenever it exists.
				if (editionList != null && editionList.size() > 0)
				{
					EditionStub dEdition = editionList.get(deletePage.editionGuid);
					if (dEdition == null && file.exists())
					{
						deleteFile = file.delete();
					}
				}
				else if (file.exists())
				{
					deleteFile = file.delete();
				}
				
				if (Consts.isDebug)
				{
					Log.w("SavedReaderContentIO", "Deleted [" + hashedFile + "]: " + deleteFile);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/*****************************************************************************************************************
	 * Methods to obtain File / Folder size
	 *****************************************************************************************************************/

	/**
	 * Gets the size of any files saved locally for the passed in edition
	 * @param context - Context object
	 * @param publicationGuid
	 * @param editionGuid
	 * @return
	 */
	public static long getEditionDownloadSize(Context context, String publicationGuid, String editionGuid)
	{
		try
		{
			final String baseFolder = context.getFilesDir().toString() + "/pdfs/";
			final String folderPath = baseFolder + publicationGuid + "/" + editionGuid + "/";

			File file = new File(folderPath);
			// A missing folder, or a path that is a plain file, reports 0 bytes.
			if (file.isDirectory())
			{
				return getSizeForFile(file);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return 0;
	}

	/**
	 * Get a files size via recursive looping of directory structure
	 * @param file
	 * @return
	 */
	protected static long getSizeForFile(File file)
	{
		try
		{
			//Loop to get folder size - File.length does not work for folders
			if (file != null && file.isDirectory())
			{
				// listFiles gives null on an I/O error; a null or empty listing falls through to
				// length() on the directory itself.
				File[] fileList = file.listFiles();
				if (fileList != null && fileList.length > 0)
				{
					long size = 0;
					
					for (File aFile : fileList)
					{
						// Recurses into each child, so nested folders are summed at any depth:
						// files of 100 and 250 bytes plus a subfolder holding 50 bytes total 400.
						size += getSizeForFile(aFile);
					}
					
					return size;
				}
			}
			
			// For a plain file this is its byte count; a null argument throws here and the catch
			// returns 0.
			return file.length();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return 0;
	}
}
