/*
 * Unpacks the archive in two passes. A ZipFile pass over the central directory counts the
 * non-directory entries and sums their known sizes, so the listener gets its totals before any
 * byte is written. A ZipInputStream pass then writes each entry in turn. Any exception in either
 * pass stops the run and goes to unZipError instead of finishedSuccessfully, and files already
 * written stay where they are.
 */
package com.sollario.httputils.filemanager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Unpacks "&lt;zip path&gt;.zip" into the destination folder (under subFolder when one is given),
 * keeping the entries' paths, on the calling thread. The listener gets the entry count
 * (setTotal), the number done after each entry (setCurrent), the bytes to write and written
 * (progressBarMax / progressBarUpdate), then finishedSuccessfully or unZipError.
 */
public class PS_UnZipper {

    public interface PS_UnZipListener {
        void unZipError(Exception exception);

        void setTotal(int files);

        void progressBarUpdate(int progress);

        void progressBarMax(int max);

        void finishedSuccessfully();

        void setCurrent(int current);
    }

    protected String mZipFile;
    protected String mSubFolder;
    protected String mDestination;
    protected PS_UnZipListener mListener;

    public PS_UnZipper(String zipPathWithoutExtension, String subFolder, String destination, PS_UnZipListener listener) {
        mZipFile = zipPathWithoutExtension + ".zip";
        mSubFolder = subFolder;
        mDestination = destination;
        mListener = listener;
    }

    public void unzip() {
        try {
            // A null or empty subFolder unpacks straight into the destination.
            File destination = mSubFolder == null || mSubFolder.length() == 0 ? new File(mDestination) : new File(mDestination, mSubFolder);
            destination.mkdirs();

            int total = 0;
            long totalBytes = 0;
            ZipFile zip = new ZipFile(mZipFile);
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        total++;
                        // getSize gives -1 when the size is unknown, and such entries add nothing,
                        // so the max can fall below the bytes written later.
                        if (entry.getSize() > 0)
                            totalBytes += entry.getSize();
                    }
                }
            } finally {
                zip.close();
            }
            if (mListener != null) {
                mListener.setTotal(total);
                // The byte total is clamped to an int, so a 3 GB archive reports
                // Integer.MAX_VALUE.
                mListener.progressBarMax((int) Math.min(Integer.MAX_VALUE, totalBytes));
            }

            int current = 0;
            long written = 0;
            byte[] buffer = new byte[16384];
            ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(mZipFile)));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    File target = new File(destination, entry.getName());
                    String destinationPath = destination.getCanonicalPath();
                    String targetPath = target.getCanonicalPath();
                    // Both paths are canonical, so "../x" or a symlinked folder resolves to its
                    // real place. The separator suffix keeps a sibling such as "out2" from passing
                    // as inside "out". An entry that lands outside aborts the whole unzip through
                    // unZipError.
                    if (!targetPath.equals(destinationPath) && !targetPath.startsWith(destinationPath + File.separator))
                        throw new IOException("Zip entry outside destination folder: " + entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    if (target.getParentFile() != null)
                        target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        int read;
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the archive, so each run of this loop copies one file.
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            written += read;
                        }
                    } finally {
                        out.close();
                    }
                    // The continue above skips directories, so current counts the same entries as
                    // total.
                    current++;
                    if (mListener != null) {
                        mListener.progressBarUpdate((int) Math.min(Integer.MAX_VALUE, written));
                        mListener.setCurrent(current);
                    }
                }
            } finally {
                in.close();
            }
            if (mListener != null)
                mListener.finishedSuccessfully();
        } catch (Exception e) {
            if (mListener != null)
                mListener.unZipError(e);
        }
    }
}
