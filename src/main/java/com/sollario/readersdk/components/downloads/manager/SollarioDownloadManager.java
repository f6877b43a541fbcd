/*
 * Runs downloads through Android's system DownloadManager, so that every caller asking for the
 * same URL shares one system download, and passes progress, completion and failure to all
 * listeners and zip stubs gathered for that URL. Each request is posted to the supplied Handler,
 * which records it in mCurrentDownloads, enqueues it and writes a row through DownloadDbHelper. A
 * completion receiver holds a reference to this manager, and a content observer holds the progress
 * listener; both run on that handler. A daemon timer checks running downloads every five seconds
 * and cancels those that have gone quiet for longer than the failure timeout. Construction also
 * takes over unfinished system downloads whose title starts with the reader name.
 */
package com.sollario.readersdk.components.downloads.manager;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.db.DownloadDbHelper;
import com.sollario.readersdk.components.objects.DownloadStub;
import com.sollario.readersdk.components.objects.ManagedDownloadStub;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.components.statics.NetworkHandler;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.utilities.Consts;
import com.sollario.utilities.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class SollarioDownloadManager
{

	protected DownloadManagerReceiver mDownloadReceiver;

	protected DownloadObserver mDownloadObserver;

	/**
	 * Keyed by the exact URL string given to download(), so two spellings of one address become
	 * two separate system downloads; entries live from the posted enqueue until completion,
	 * cancellation or failure.
	 */
	public ConcurrentHashMap<String, ManagedDownloadStub> mCurrentDownloads;

	protected DownloadManager mDownloadManager;

	protected Context mContext;

	protected Handler mHandler;

	protected Timer mTimer;

	protected TimerTask timerTask;

	/**
	 * Serves as both the timer period, fixed when the timer is scheduled in the constructor, and
	 * the age threshold that the timer task compares against.
	 */
	protected long failureTimeOut = 5000; // Count down failure time out (5 seconds)

	/**
	 * Becomes the threshold after the first timeout cancellation marks the connection slow, so
	 * later downloads get 60 s instead of 5 s.
	 */
	protected long slowFailureTimeOut = 60000;

	/**
	 * Maps a URL to the System.currentTimeMillis() value taken when it was enqueued with
	 * enforceTimeout; callers synchronize on this map so the timer pass and the callbacks do not
	 * interleave.
	 */
	public HashMap<String, Long> mTimestamps;

	private ContentResolver mResolver;

	@SuppressWarnings("deprecation")
	public SollarioDownloadManager(final Context context, Handler handler)
	{
		try
		{
			mContext = context;
			mResolver = mContext.getContentResolver();
			mHandler = handler;
			mTimestamps = new HashMap<String, Long>();
			
			// Runs as a daemon thread, so the timer never keeps the process alive; the task runs
			// on this thread, not on mHandler.
			mTimer = new Timer("DownloadChecker", true);
			createTimerTask();

			// Scheduled before mCurrentDownloads is assigned; the task's null check covers that
			// window, and the first run comes only after failureTimeOut ms.
			mTimer.scheduleAtFixedRate(timerTask, failureTimeOut, failureTimeOut);

			mCurrentDownloads = new ConcurrentHashMap<String, ManagedDownloadStub>();

			mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

			mDownloadReceiver = new DownloadManagerReceiver();
			mDownloadReceiver.mDownloadManager = mDownloadManager;
			mDownloadReceiver.mSollaRioDownloadManager = this;

			// Passing mHandler makes completion broadcasts run on the same thread as the posted
			// download work, which keeps map updates in order.
			context.registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), null, mHandler);

			mDownloadObserver = new DownloadObserver(mHandler);
			mDownloadObserver.mDownloadManager = mDownloadManager;

			mDownloadObserver.mProgressListener = new Listeners.DownloadProgressListener()
			{
				@Override
				public void progressUpdate(long downloadId, int progress, String url)
				{
					try
					{
						if (Consts.isDebug)
						{
							Log.w("Jordan", "[" + progress + "] Progress: " + url);
						}

						// Progress arrives keyed by URL, the same key download() uses, so a URL
						// with no tracked packet is only logged.
						ManagedDownloadStub packet = mCurrentDownloads.get(url);
						if (packet != null)
						{
							
							synchronized (mTimestamps)
							{
								if(mTimestamps != null)
								{
									// Dropping the timestamp on the first progress report exempts
									// this download from the timer's timeout from then on.
									mTimestamps.remove(url);
								}
								
								// Every listener receives every stub rather than a paired one: 2
								// listeners and 3 stubs give 6 progressUpdate calls.
								for (Listeners.ManagedDownloadListener mDownloadListener : packet.mManagedDownloadListeners)
								{
									if (mDownloadListener != null)
									{
										for (ZipDownloadStub zipDownloadStub : packet.mZipDownloadStubs)
										{
											mDownloadListener.progressUpdate(progress, zipDownloadStub);
										}
									}
								}
							}
						}
						else
						{
							if (Consts.isDebug)
							{
								Log.e("Jordan", "Packet null for: " + url);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void failed(long downloadId, String url)
				{
					try
					{
						ManagedDownloadStub packet = mCurrentDownloads.get(url);
						if (packet != null)
						{
							synchronized (mTimestamps)
							{
								if(mTimestamps != null)
								{
									mTimestamps.remove(url);
								}
								
								for (Listeners.ManagedDownloadListener mDownloadListener : packet.mManagedDownloadListeners)
								{
									if (mDownloadListener != null)
									{
										for (ZipDownloadStub zipDownloadStub : packet.mZipDownloadStubs)
										{
											mDownloadListener.downloadFailed(zipDownloadStub, new DownloaderException(DownloaderException.ERROR.EXCEPTION));
										}
									}
								}
							}
						}
						// Runs even when no packet was found, so the system download is removed
						// whatever the map held.
						fileNoLongerNeeded(url);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			};

			Uri uri = Uri.parse("content://downloads/my_downloads");
			// Passing true for descendants makes changes to any single download row under this URI
			// notify the observer.
			context.getContentResolver().registerContentObserver(uri, true, mDownloadObserver);

			// Must be assigned before checkForMissingDownloads below, which writes rows through
			// it; an exception earlier in this block leaves it null and skips every later setup
			// step.
			mDbHelper = new DownloadDbHelper(context);
			
			mNetworkListener = new Listeners.NetworkListener()
			{				
				@Override
				public void networkSlow(boolean isSlow)
				{
					if(Consts.isDebug)
					{
						Log.e("Jordan", "Is networkSlow: " + isSlow);
					}
				}
				
				@Override
				public void networkIsConnected(boolean isConnected)
				{
					if(Consts.isDebug)
					{
						Log.e("Jordan", "Is networkConnected: " + isConnected);
					}
				}
			};
			// The listener only logs in debug builds; the slow-connection state the timer uses is
			// read from NetworkHandler.isSlowConnection instead.
			NetworkHandler.mListeners.add(mNetworkListener);
			
			checkForMissingDownloads();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected Listeners.NetworkListener mNetworkListener;

	public void download(final String url, final String description, final String title, Listeners.ManagedDownloadListener downloadListener, ZipDownloadStub zipDownloadStub)
	{
		// Passes no cookies and turns on the timeout check.
		download(url, description, title, null, downloadListener, zipDownloadStub, true);
	}

	/*
	 * Get a single version of the same file, multiple listeners can ask for that file
	 */
	public void download(final String url, final String description, final String title, final ArrayList<String> cookies, final Listeners.ManagedDownloadListener packetDownloadListener, final ZipDownloadStub zipDownloadStub, final boolean enforceTimeout)
	{
		try
		{
			// All map changes and the enqueue happen on mHandler, so right after this method
			// returns isDownloading(url) may still be false until the handler runs this work.
			Runnable work = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						boolean isNewDownload = false;
						ArrayList<Listeners.ManagedDownloadListener> packetListeners;
						ArrayList<ZipDownloadStub> zipDownloadStubs;
						ManagedDownloadStub packet = mCurrentDownloads.get(url);

						if (Consts.isDebug)
						{
							Log.w("Jordan", "Download packet: " + packet);
						}

						// Only the first caller for a URL creates a system request; later callers
						// just join the packet, so their description, title, cookies and
						// enforceTimeout are ignored.
						if (packet == null)
						{
							packet = new ManagedDownloadStub();
							isNewDownload = true;
							packetListeners = new ArrayList<Listeners.ManagedDownloadListener>();

							zipDownloadStubs = new ArrayList<ZipDownloadStub>();
						}
						else
						{
							packetListeners = packet.mManagedDownloadListeners;
							zipDownloadStubs = packet.mZipDownloadStubs;
						}

						// Null listeners or stubs are skipped, so a packet can exist with empty
						// lists and still be tracked.
						if (packetDownloadListener != null)
						{
							packetListeners.add(packetDownloadListener);
							packetListeners.trimToSize();
						}

						packet.mManagedDownloadListeners = packetListeners;

						if (zipDownloadStub != null)
						{
							zipDownloadStubs.add(zipDownloadStub);
							zipDownloadStubs.trimToSize();
						}

						packet.mZipDownloadStubs = zipDownloadStubs;

						// The entry is stored before the request is built, so a failure path below
						// must remove it again, as insufficientSpace and the catch block do.
						mCurrentDownloads.put(url, packet);

						if (isNewDownload)
						{
							DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

							request.setDescription(description);
							request.setTitle(title);
							request.setVisibleInDownloadsUi(false);

							// if we have any cookies handle them
							if (cookies != null && cookies.size() > 0)
							{
								String cookieRequestString = "";
								int size = cookies.size();
								// Joins cookies with semicolons and no spaces: ["a=1", "b=2"]
								// gives "a=1;b=2".
								for (int i = 0; i < size; i++)
								{
									if (i == 0)
									{
										cookieRequestString = cookies.get(i);
									}
									else
									{
										cookieRequestString = cookieRequestString + ";" + cookies.get(i);
									}
								}
								request.addRequestHeader("Cookie", cookieRequestString);
							}

							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);

							// MD5 of the url is used as the file name on disk
							String fileLocation = MiscUtils.makeMd5(url) + ".download";
							// Below Lollipop the download needs mounted external storage and a
							// creatable downloads folder; from Lollipop on no destination is set,
							// so DownloadManager uses its default location.
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
							{
								if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
								{
									// Returning here leaves no timestamp and no database row, and
									// the packet has already been dropped from the map.
									insufficientSpace(url, zipDownloadStub, packetDownloadListener);
									return;
								}
								else
								{
									String downloadLocation = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
									File externalDir = new File(downloadLocation + "/downloads");

									if (!externalDir.exists())
									{
										externalDir.mkdirs();
									}

									if (externalDir.exists())
									{
										request.setDestinationInExternalFilesDir(mContext, null, fileLocation);
									}
									else
									{
										insufficientSpace(url, zipDownloadStub, packetDownloadListener);
										return;
									}
								}
							}
							
							// The timestamp is taken just before the enqueue, so the timer
							// measures time from when the request was handed to DownloadManager.
							if (enforceTimeout)
							{
								if (Consts.isDebug)
								{
									Log.w("Jordan", "Enforcing timeout for: " + url);
								}
								synchronized (mTimestamps)
								{
									mTimestamps.put(url, System.currentTimeMillis());
								}
							}

							// The id from enqueue is kept on the packet so that cancel and status
							// calls can address this system download later.
							long downloadId = packet.mDownloadId = mDownloadManager.enqueue(request);
							mDbHelper.savedDownloadEntry(downloadId, url, "", "", 1, "downloadmanager");
						}
					}
					catch (Exception e)
					{
						// Removing the entry lets a later download() for this URL start over
						// instead of joining a half-built packet.
						mCurrentDownloads.remove(url);
						e.printStackTrace();
					}

				}
			};

			mHandler.post(work);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fails only the caller that triggered the request; because this runs only for a new packet,
	 * no earlier listeners are attached to it.
	 */
	protected void insufficientSpace(String url, ZipDownloadStub zipDownloadStub, Listeners.ManagedDownloadListener packetDownloadListener)
	{
		try
		{
			mCurrentDownloads.remove(url);
			if (packetDownloadListener != null)
			{
				packetDownloadListener.downloadFailed(zipDownloadStub, new DownloaderException(DownloaderException.ERROR.FILE_NO_STORAGE));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called with the system download id, the local file URI and the original URL; the URL selects
	 * the packet and the URI is passed to listeners and stored in the database.
	 */
	public void downloadComplete(final long downloadId, final String uri, final String url)
	{
		try
		{
			Runnable work = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						ManagedDownloadStub packet = mCurrentDownloads.get(url);
						if (packet != null)
						{
							mDbHelper.savedDownloadEntry(downloadId, url, uri, "", 7, "downloadmanager");
							
							synchronized(mTimestamps)
							{
								// Clearing the timestamp keeps the timer from cancelling a
								// download that has already finished.
								if(mTimestamps.containsKey(url))
								{
									mTimestamps.remove(url);
								}
							}
							
							ArrayList<Listeners.ManagedDownloadListener> downloadListeners = packet.mManagedDownloadListeners;
							if (downloadListeners != null && downloadListeners.size() > 0)
							{
								for (Listeners.ManagedDownloadListener mDownloadListener : downloadListeners)
								{
									if (mDownloadListener != null)
									{
										// As with progress, each listener gets one
										// downloadComplete call per stub attached to the URL.
										for (ZipDownloadStub zipDownloadStub : packet.mZipDownloadStubs)
										{
											mDownloadListener.downloadComplete(downloadId, uri, zipDownloadStub);
										}
									}
								}
							}
						}
						// Runs even when no packet was found, and after the listeners return, so a
						// listener calling isDownloading(url) inside its callback still sees true.
						mCurrentDownloads.remove(url);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};

			mHandler.post(work);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void cancelDownload(final String url, final DownloaderException exception)
	{
		try
		{
			Runnable work = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						ManagedDownloadStub packet = mCurrentDownloads.get(url);
						if (packet != null)
						{
							// The entry is removed before the listeners are told, so a listener
							// may call download() again from its callback and get a fresh system
							// download.
							mCurrentDownloads.remove(url);
							long downloadId = packet.mDownloadId;
							mDownloadManager.remove(downloadId);
							// Repeats the system removal and also deletes the local database row,
							// which the line above does not touch.
							removeDownload(downloadId);
							for (Listeners.ManagedDownloadListener packetDownloadListener : packet.mManagedDownloadListeners)
							{
								if (packetDownloadListener != null)
								{
									for (ZipDownloadStub zipDownloadStub : packet.mZipDownloadStubs)
									{
										// Every listener gets the caller's exception once for each
										// stub; the timer passes a timeout error here and
										// queryExistingDownloads passes a generic one.
										packetDownloadListener.downloadFailed(zipDownloadStub, exception);
									}
								}
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			};

			mHandler.post(work);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressWarnings("rawtypes")
	public void cancelAllDownloads()
	{
		try
		{
			// Removes only the system downloads; entries stay in mCurrentDownloads and their
			// database rows stay, and no listener is called.
			Iterator it = mCurrentDownloads.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry pairs = (Map.Entry) it.next();
				ManagedDownloadStub packet = (ManagedDownloadStub) pairs.getValue();
				mDownloadManager.remove(packet.mDownloadId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stops tracking and removes the system download without calling listeners and without
	 * deleting the database row.
	 */
	public void fileNoLongerNeeded(String url)
	{
		try
		{
			ManagedDownloadStub packet = mCurrentDownloads.get(url);

			mCurrentDownloads.remove(url);

			if (packet != null)
			{
				long downloadId = packet.mDownloadId;
				mDownloadManager.remove(downloadId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isDownloading(String url)
	{
		return mCurrentDownloads.containsKey(url);
	}

	/**
	 * Adds only a zip stub, not a listener, so the stub reaches the listeners already attached;
	 * nothing happens if the URL is not being tracked.
	 */
	public void addDownloadListener(String url, ZipDownloadStub zipDownloadStub)
	{
		try
		{
			ManagedDownloadStub packet = mCurrentDownloads.get(url);
			if (packet != null)
			{
				ArrayList<ZipDownloadStub> packetDownloadListeners = packet.mZipDownloadStubs;

				packetDownloadListeners.add(zipDownloadStub);
				packetDownloadListeners.trimToSize();

				packet.mZipDownloadStubs = packetDownloadListeners;

				mCurrentDownloads.put(url, packet);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the URLs whose system status is STATUS_RUNNING; it returns null, not an empty list,
	 * when nothing is tracked or a query throws.
	 */
	public ArrayList<String> findActiveDownloads()
	{
		try
		{
			if (mCurrentDownloads != null)
			{
				synchronized (mCurrentDownloads)
				{
					if (mCurrentDownloads.size() > 0)
					{
						Set<String> keys = mCurrentDownloads.keySet();
						if (keys != null && keys.size() > 0)
						{
							ArrayList<String> activeDownloads = new ArrayList<String>();

							for (String key : keys)
							{
								// -1 here means getDownloadStatus found no packet, no system row
								// or hit an exception; every status except RUNNING is left out.
								int status = getDownloadStatus(key);
								switch (status)
								{
									case -1:
										break;
									case DownloadManager.STATUS_FAILED:
										break;
									case DownloadManager.STATUS_PAUSED:
										break;
									case DownloadManager.STATUS_PENDING:
										break;
									case DownloadManager.STATUS_RUNNING:
										activeDownloads.add(key);
										break;
									case DownloadManager.STATUS_SUCCESSFUL:
										break;
								}
							}
							activeDownloads.trimToSize();
							return activeDownloads;
						}
						else
						{
							checkForMissingDownloads();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the status of the single row matching the packet's download id; the cursor is closed
	 * in the finally block even when the status is returned.
	 */
	public int getDownloadStatus(String url)
	{
		try
		{
			ManagedDownloadStub packet = mCurrentDownloads.get(url);
			if (packet != null)
			{
				long downloadId = packet.mDownloadId;
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);

				Cursor c = mDownloadManager.query(query);

				if (c != null)
				{
					try
					{
						if (c.moveToFirst())
						{
							int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

							int status = c.getInt(columnIndex);

							return status;
						}
					}
					finally
					{
						c.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Builds one placeholder per id joined with OR: for ids {5, 9} it yields "(" + COLUMN_ID + " =
	 * ? OR " + COLUMN_ID + " = ? )", and an empty array yields "()".
	 */
	protected String getWhereClauseForIds(long[] ids)
	{
		StringBuilder whereClause = new StringBuilder();
		whereClause.append("(");
		for (int i = 0; i < ids.length; i++)
		{
			if (i > 0)
			{
				whereClause.append("OR ");
			}
			whereClause.append(DownloadManager.COLUMN_ID);
			whereClause.append(" = ? ");
		}
		whereClause.append(")");
		return whereClause.toString();
	}

	/**
	 * Gives the argument list that matches getWhereClauseForIds in order: {5, 9} becomes {"5",
	 * "9"}.
	 */
	protected String[] getWhereArgsForIds(long[] ids)
	{
		String[] whereArgs = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			whereArgs[i] = Long.toString(ids[i]);
		}
		return whereArgs;
	}

	protected void checkForMissingDownloads()
	{
		try
		{
			DownloadManager.Query query = new DownloadManager.Query();
			// An empty Query has no filter, so every download visible to this app is scanned and
			// the title prefix picks out the reader's own.
			Cursor cursor = mDownloadManager.query(query);

			if (cursor != null)
			{

				while (cursor.moveToNext())
				{
					String name = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					if (name.startsWith(ReaderManager.getName()))
					{

						// COLUMN_URI holds the requested URL, so it matches the keys download()
						// stores and a later download() for it joins this packet instead of
						// enqueuing again.
						String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

						if (!isDownloading(uri))
						{
							// Successful rows are not taken over because no further completion is
							// expected for them.
							if (status != DownloadManager.STATUS_SUCCESSFUL)
							{
								cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));

								long columnId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));

								// The packet starts with empty lists, so events for it reach no
								// one until a caller adds a listener through download().
								ManagedDownloadStub packet = new ManagedDownloadStub();
								ArrayList<Listeners.ManagedDownloadListener> packetListeners = new ArrayList<Listeners.ManagedDownloadListener>();

								ArrayList<ZipDownloadStub> zipDownloadStubs = new ArrayList<ZipDownloadStub>();

								packet.mDownloadId = columnId;
								packet.mManagedDownloadListeners = packetListeners;
								packet.mZipDownloadStubs = zipDownloadStubs;
								
								mDbHelper.savedDownloadEntry(columnId, uri, "", "", 1, "downloadmanager");

								mCurrentDownloads.put(uri, packet);
							}
						}
					}
				}
				cursor.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns a map from system id to a DownloadStub for each reader download that has not failed,
	 * or null if the query gave no cursor or threw.
	 */
	public HashMap<Long, DownloadStub> queryExistingDownloads()
	{
		try
		{
			DownloadManager.Query query = new DownloadManager.Query();
			Cursor cursor = mDownloadManager.query(query);

			if (cursor != null)
			{
				HashMap<Long, DownloadStub> downloads = new HashMap<Long, DownloadStub>();
				while (cursor.moveToNext())
				{
					String name = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));

					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					if (name.startsWith(ReaderManager.getName()))
					{
						long id = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
						String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

						// Failed rows are left out of the result, and each one triggers a posted
						// cancelDownload that notifies its listeners and deletes the system and
						// database records.
						if (status != DownloadManager.STATUS_FAILED)
						{
							String description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
							String local_uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

							String title = null;

							if (Consts.isDebug)
							{
								Log.w(this.getClass().getSimpleName(), "[" + id + "][" + name + "][" + uri + "][" + description + "][" + title + "][" + local_uri + "][" + StaticUtils.getStatus(status) + "]");
							}

							DownloadStub entry = new DownloadStub();
							entry.id = id;
							entry.uri = uri;
							entry.description = description;
							entry.localUri = local_uri;
							entry.status = status;
							// The stub's title is the system title in name; the local title
							// variable only appears in the debug log.
							entry.title = name;

							downloads.put(id, entry);
						}
						else
						{
							if (Consts.isDebug)
							{
								Log.w("Jordan", "Download failed for: [" + name + "][" + uri + "][" + status + "]");
							}

							if (status == DownloadManager.STATUS_FAILED)
							{
								cancelDownload(uri, new DownloaderException(DownloaderException.ERROR.EXCEPTION));
							}
						}
					}
				}
				cursor.close();
				return downloads;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	protected DownloadDbHelper mDbHelper;

	/**
	 * Reads every row of the helper's entry table and keeps those whose downloadtype equals
	 * filterType; this class writes "downloadmanager" as that type.
	 */
	public ArrayList<DownloadStub> queryForWaitingDownloads(String filterType)
	{
		try
		{
			SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
			Cursor cursor = readableDatabase.query("entry", null, null, null, null, null, null);

			if (cursor != null)
			{
				ArrayList<DownloadStub> entries = new ArrayList<DownloadStub>();
				while (cursor.moveToNext())
				{
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String uri = cursor.getString(cursor.getColumnIndex("uri"));
					// The file name column is read only for the debug log; it is never copied into
					// the returned stub.
					String localUri = cursor.getString(cursor.getColumnIndex("fileName"));
					String description = cursor.getString(cursor.getColumnIndex("description"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					String downloadType = cursor.getString(cursor.getColumnIndex("downloadtype"));

					if (Consts.isDebug)
					{
						Log.i(this.getClass().getSimpleName(), "[" + id + "][" + uri + "][" + localUri + "][" + description + "][" + StaticUtils.getStatus(status) + "]" + "[" + downloadType + "]");
					}

					if (!TextUtils.isEmpty(downloadType) && downloadType.equals(filterType))
					{
						DownloadStub entry = new DownloadStub();
						entry.id = id;
						entry.uri = uri;
						entry.description = description;

						entry.status = status;

						entries.add(entry);
					}
				}
				cursor.close();

				entries.trimToSize();

				// An empty list means the table was read but no row matched; null means no cursor
				// or an exception.
				return entries;
			}
			else
			{
				if (Consts.isDebug)
				{
					Log.e(this.getClass().getSimpleName(), "Error - cursor was null");
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes the database row whatever remove() returns; the count only picks the debug message,
	 * and mCurrentDownloads is not changed.
	 */
	public void removeDownload(long downloadId)
	{
		try
		{
			if (mDownloadManager != null)
			{
				int numDeleted = mDownloadManager.remove(downloadId);

				mDbHelper.deleteDownloadEntry(downloadId);
				if (Consts.isDebug)
				{
					if (numDeleted > 0)
					{
						Log.w("Jordan", "Successfully removed: " + downloadId);
					}
					else
					{
						Log.e("Jordan", "Could not remove: " + downloadId);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Guards against a helper left null when the constructor threw before creating it; failures
	 * are caught and printed, not rethrown.
	 */
	public void saveDataToDatabase(long downloadId, String uri, String localUri, String title, int status, String downloadType)
	{
		try
		{
			if (mDbHelper != null)
			{
				mDbHelper.savedDownloadEntry(downloadId, uri, localUri, title, status, downloadType);

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void deleteDataFromDatabase(long downloadId)
	{
		try
		{
			if (mDbHelper != null)
			{
				mDbHelper.deleteDownloadEntry(downloadId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Changes only the threshold that the timer task compares against; the timer keeps the period
	 * it was scheduled with at construction.
	 */
	public void setFailureTimeOut(long newFailureTimeOut)
	{
		try
		{
			failureTimeOut = newFailureTimeOut;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected void createTimerTask()
	{
		try
		{
			timerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					try
					{		
						// Holding the mTimestamps lock for the whole pass blocks the progress and
						// failure callbacks until it ends, including the DownloadManager queries
						// made by findActiveDownloads.
						if(mCurrentDownloads != null && mCurrentDownloads.size() > 0)
						{			
							synchronized(mTimestamps)
							{				
								if (Consts.isDebug)
								{
									Log.w("Jordan", "Checking download status - mTimestamps: " + mTimestamps.size());
								}

								ArrayList<String> activeDownloads =	findActiveDownloads();
								if (activeDownloads != null && activeDownloads.size() > 0)
								{
									
									// Chosen once per pass, before the loop changes the slow flag,
									// so the download that first trips the timeout gets
									// REQUEST_TIMEOUT_SLOW and later passes give REQUEST_TOO_SLOW.
									DownloaderException timeout = NetworkHandler.isSlowConnection ? new DownloaderException(DownloaderException.ERROR.REQUEST_TOO_SLOW) : new DownloaderException(DownloaderException.ERROR.REQUEST_TIMEOUT_SLOW);
									
									if(Consts.isDebug)
									{
										Log.w("Jordan", "FailureTimeOut: "  + failureTimeOut);
									}
									
									for (String activeDownload : activeDownloads)
									{									
										if (mTimestamps.containsKey(activeDownload))
										{
											long lastEntry = mTimestamps.get(activeDownload);

											// Uses a strict comparison: a download enqueued at t =
											// 0 with no progress is not cancelled by the 5000 ms
											// check, where the difference equals the timeout, but
											// is cancelled at the 10000 ms check.
											if (System.currentTimeMillis() - lastEntry > failureTimeOut)
											{
												if(Consts.isDebug)
												{
													Log.w("Jordan", "Attempting to cancel: " + activeDownload);
												}
												
												// The first timeout marks the network slow and
												// raises the threshold to slowFailureTimeOut, so
												// downloads still waiting in this pass are judged
												// against 60000 ms.
												if(!NetworkHandler.isSlowConnection)
												{
													NetworkHandler.setSlowConnection(true);
												
													setFailureTimeOut(slowFailureTimeOut);
												}
												
												// cancelDownload only posts its work, so the
												// cancellation runs later on mHandler; removing the
												// timestamp now stops the next pass from cancelling
												// the same URL again.
												cancelDownload(activeDownload, timeout);
												mTimestamps.remove(activeDownload);
											}
										}
									}
								}							
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			};
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
