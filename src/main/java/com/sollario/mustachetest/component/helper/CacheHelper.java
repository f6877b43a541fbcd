/*
 * Manages the app's cache through three pieces of state: a set of protected file paths, a stored
 * force-clear choice and a user-driven full clear. The protected paths are kept as keys in a
 * private preferences file and mirrored in mProtectedFiles. checkForForceClear applies the stored
 * force-clear choice when the helper is constructed. A full clear runs clearCache, which needs a
 * network, then a confirmation dialog, then clearAppCache; that moves itself off the main thread,
 * wipes the library caches and deletes every unprotected file under the cache and feeds folders
 * behind a progress dialog. completeClearing ends the clear with a dialog whose dismissal restarts
 * the app, and each method catches and prints its own exceptions instead of throwing.
 */
package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.httputils.lastmodified.LastModifiedManager;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class CacheHelper {
    /**
     * Preferences file whose keys are the protected paths; in this class only the keys are ever
     * read back, never the stored values.
     */
    protected static final String FILE_PROTECTED = "protectedCacheFiles";
    protected static final String FILE_FORCE_CLEAR_PREFS = "forceClearPrefsFile";
    /**
     * Key holding the chosen index into R.array.forceClear_intValues, or -1 when nothing has been
     * stored.
     */
    protected static final String FORCECLEAR_DELAY = "forceClearDelay";
    /**
     * In-memory copy of the protected keys; add and remove lock on this list and write preferences
     * before changing it, so the two stay in step.
     */
    protected ArrayList<String> mProtectedFiles;
    protected MustacheApplication mApplication;

    public CacheHelper(MustacheApplication application, Activity activity) {
        try {
            this.mApplication = application;
            // The list must exist before loadProtectedFiles fills it; if any step here throws, the
            // exception is only printed and the object is still returned.
            mProtectedFiles = new ArrayList<>();

            loadProtectedFiles();

            // Runs after the protected list is loaded; it opens the same preferences file through
            // the activity rather than through mApplication.
            checkForForceClear(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks if a force clear needs to be applied, and does if necessary.
     */
    public void checkForForceClear(Activity activity) {
        try {
            SharedPreferences preferences = activity.getSharedPreferences(FILE_FORCE_CLEAR_PREFS, Context.MODE_PRIVATE);
            // The stored value is an index, not the value itself: for example index 1 reads
            // element 1 of R.array.forceClear_intValues and passes that number to
            // ReaderManager.clearOldEditions.
            int selected = preferences.getInt(FORCECLEAR_DELAY, -1);

            // -1 means no choice is stored; index 3 is skipped as well, so no clearing happens for
            // either.
            if (selected != -1 && selected != 3) {
                ReaderManager.clearOldEditions(activity, activity.getResources().getIntArray(R.array.forceClear_intValues)[selected]);
                setSelectedForceClearOption(selected);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Retrieves the option the user has selected for force cache clearing.
     * @return unable to get the option, or user has selected not to do a force clear <PRE>-1</PRE> is returned.
     */
    public int getSelectedForceClearOption() {
        try {
            SharedPreferences preferences = mApplication.getSharedPreferences(FILE_FORCE_CLEAR_PREFS, Context.MODE_PRIVATE);
            return preferences.getInt(FORCECLEAR_DELAY, -1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Defaulting to never clear
        return -1;
    }

    /**
     * Sets the options the user has declared for force cache clearing.
     * @param choiceIndex the users selection index for force cache clear settings
     */
    public void setSelectedForceClearOption(int choiceIndex) {
        try {
            SharedPreferences preferences = mApplication.getSharedPreferences(FILE_FORCE_CLEAR_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(FORCECLEAR_DELAY, choiceIndex);
            // commit writes synchronously, so the choice is on disk when this returns, at the cost
            // of blocking the calling thread.
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadProtectedFiles() {
        try {
            SharedPreferences protectedPrefs = mApplication.getSharedPreferences(FILE_PROTECTED, Context.MODE_PRIVATE);
            // Only the keys are used; each key is a protected path as written by
            // addFileToProtected.
            Map<String, ?> allPaths = protectedPrefs.getAll();

            if (allPaths != null && allPaths.size() > 0){
                Set<String> paths = allPaths.keySet();
                mProtectedFiles.addAll(paths);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addFileToProtected(String cacheFilePath) {
        try {
            synchronized(mProtectedFiles) {
                // Duplicates are ignored, so a path is stored once and a single later remove fully
                // unprotects it.
                if (!mProtectedFiles.contains(cacheFilePath)) {
                    SharedPreferences protectedPrefs = mApplication.getSharedPreferences(FILE_PROTECTED, Context.MODE_PRIVATE);
                    // Preferences are committed before the list is updated, so if this step throws
                    // the list is left unchanged.
                    protectedPrefs.edit().putString(cacheFilePath, "protected").commit();
                    mProtectedFiles.add(cacheFilePath);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void removeFileFromProtected(String cacheFilePath) {
        try {
            synchronized(mProtectedFiles) {
                // Removal mirrors addFileToProtected: preferences first, then the in-memory list.
                if (mProtectedFiles.contains(cacheFilePath)) {
                    SharedPreferences protectedPrefs = mApplication.getSharedPreferences(FILE_PROTECTED, Context.MODE_PRIVATE);
                    protectedPrefs.edit().remove(cacheFilePath).commit();
                    mProtectedFiles.remove(cacheFilePath);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm clearing the app's caches, or shows an error when offline.
     */
    public void clearCache(Activity context) {
        try {
            // Clearing needs a network connection; offline the user only gets a short toast and
            // nothing is cleared.
            if (mApplication.isNetworkAvailable()) clearCacheQuery(context);
            else {
                Toast.makeText(context, mApplication.getTranslatedString(R.string.errors_notAvailableOffline_clearCache), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void clearCacheQuery(final Activity context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(mApplication.getTranslatedString(R.string.dialog_clearCache_title));
            builder.setMessage(mApplication.getTranslatedString(R.string.dialog_clearCache_desc));
            // Only the OK button starts clearAppCache; Cancel has no listener and just closes the
            // dialog.
            builder.setPositiveButton(mApplication.getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        clearAppCache(context);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(mApplication.getTranslatedString(R.string.Cancel), null);

            Dialog dialog = builder.create();
            // A tap outside does not close the dialog, so the user has to answer it with one of
            // the buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void clearAppCache(final Activity context) {
        try {
            //If on main thread transfer to background
            if (Looper.myLooper() == Looper.getMainLooper()) {//Main Thread
                ReaderThreadPoolManager.getInstance().addRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clearAppCache(context);
                            // The runnable unregisters itself from the pool manager once it has
                            // finished.
                            ReaderThreadPoolManager.getInstance().removeRunnable(this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                // Library and in-memory caches are cleared first, including the last-modified
                // record for the config URL, before any files on disk are collected.
                mApplication.clearAppCache();
                LastModifiedManager.deleteLastModified(mApplication, mApplication.mConfigHelper.getConfigUrl());
                ReaderManager.deletePageCache();
                RequestQueueSingleton.getInstance().trashCaches();
                // Two roots are scanned: mApplication.mCacheDir and the feeds folder inside the
                // app's files directory.
                final String cacheLocations[] = {mApplication.mCacheDir, mApplication.getFilesDir().getAbsolutePath() + "/feeds"};
                final ArrayList<String> filesToDelete = new ArrayList<>();
                for (String location : cacheLocations) {
                    // deleteFile only collects paths; nothing is removed from disk until
                    // deleteFiles runs.
                    deleteFile(filesToDelete, location);
                }
                // Captured as final so the posted UI runnable can size the progress bar, e.g. 3
                // collected files give a maximum of 3.
                final int length = filesToDelete.size();
                if (length > 0) {//There are files to delete. display dialog
                    // The dialog must be built on the UI thread, so it is shown inside this posted
                    // runnable, and the deletion is then handed to a background thread.
                    mApplication.mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final ProgressDialog dialog = new ProgressDialog(context);
                                dialog.setIndeterminate(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setMax(length);
                                dialog.setTitle(mApplication.getTranslatedString(R.string.dialog_clearingCache_title) + mApplication.getString(R.string.ellipsis));
                                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                // Neither back nor outside taps close this dialog; the only way
                                // out is the OK button, which stays disabled until deletion has
                                // finished.
                                dialog.setCancelable(false);
                                dialog.setButton(ProgressDialog.BUTTON_POSITIVE, mApplication.getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // OK leads to the completion dialog, whose dismissal
                                            // restarts the app.
                                            completeClearing(context);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                dialog.show();
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Disabled only after show, because the dialog's buttons are
                                // available only once it has been shown.
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                                ReaderThreadPoolManager.getInstance().addRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Deletes on a pool thread, then posts back to the UI
                                            // handler to enable the OK button.
                                            deleteFiles(dialog, filesToDelete);
                                            mApplication.mUiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                            ReaderThreadPoolManager.getInstance().removeRunnable(this);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    // With nothing to delete, the progress dialog is skipped and the clear goes
                    // straight to the completion dialog.
                    completeClearing(context);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteFiles(ProgressDialog dialog, ArrayList<String> files) {
        try {
            int progress = 0;
            // Progress counts each attempt, since the result of delete is not checked: with 3
            // files the bar goes 1, 2, 3 even if one delete returns false.
            for (String file : files) {
                new File(file).delete();
                progress++;
                dialog.setProgress(progress);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void completeClearing(final Activity context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(mApplication.getTranslatedString(R.string.dialog_clearCacheDone_title));
            builder.setMessage(mApplication.getTranslatedString(R.string.dialog_clearCacheDone_desc));
            builder.setPositiveButton(mApplication.getTranslatedString(R.string.str_ok), null);

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);

            // Any dismissal, whether by OK, a tap outside or back, restarts the app through
            // mApplication.restartApp.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        mApplication.restartApp(context);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks path depth-first and appends each regular file that is not protected to files;
     * directories themselves are never added, so the folder tree stays in place after deletion.
     */
    protected void deleteFile(ArrayList<String> files, String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {// directory file
                    // If list() returns null the resulting exception is caught by this call, so
                    // only that directory is skipped and the caller's loop continues.
                    String[] children = file.list();
                    int length = children.length;
                    for (int i = 0; i < length; i++) {
                        // Child paths are joined with a slash, so stored protected paths must use
                        // exactly that form to match.
                        deleteFile(files, path + "/" + children[i]);
                    }
                } else {
                    //Is this a protected file
                    if (!mProtectedFiles.contains(path)) {
                        files.add(path);
                    } else {
                        Log.w("Alex", "Ignoring cached file: " + path);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
