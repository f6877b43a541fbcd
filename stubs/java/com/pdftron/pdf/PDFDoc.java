// Stand-in for the PDFTron SDK class com.pdftron.pdf.PDFDoc, because no registry serves that SDK.
// Opens a plain PDF from a path or a stream (its page tree: page count and page sizes), copies pages from
// another document and saves the result as a new PDF file. It draws nothing and decrypts nothing: a password
// is only kept.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.SDFDoc;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

public class PDFDoc {
	SDFDoc mSdf;
	private final ReentrantLock mLock = new ReentrantLock();
	private String mPassword;

	public PDFDoc() {
		mSdf = new SDFDoc();
	}

	public PDFDoc(String path) throws PDFNetException {
		try {
			mSdf = new SDFDoc(read(new FileInputStream(path)));
		} catch (IOException e) {
			throw new PDFNetException(e.toString());
		}
	}

	public PDFDoc(InputStream stream) throws PDFNetException {
		try {
			mSdf = new SDFDoc(read(stream));
		} catch (IOException e) {
			throw new PDFNetException(e.toString());
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[16384];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public int getPageCount() throws PDFNetException {
		return mSdf.getPageCount();
	}

	/** The page at a 1-based number, or null when there is none. */
	public Page getPage(int pageNumber) throws PDFNetException {
		return pageNumber >= 1 && pageNumber <= mSdf.getPageCount() ? new Page(mSdf.getPageDict(pageNumber - 1)) : null;
	}

	/** A new Letter-size page that is not yet in the document. */
	public Page pageCreate() throws PDFNetException {
		return new Page(mSdf.createPageDict());
	}

	/** Copies pages start..end of src before page insertBeforePage (1 or less: at the front; past the end: at the back). */
	public void insertPages(int insertBeforePage, PDFDoc src, int startPage, int endPage, int flag, Object progressMonitor) throws PDFNetException {
		mSdf.insertPages(insertBeforePage, src.mSdf, startPage, endPage);
	}

	public void save(String path, long flags, Object progressMonitor) throws PDFNetException {
		mSdf.save(path);
	}

	public boolean isEncrypted() throws PDFNetException {
		return mSdf.isEncrypted();
	}

	/** Keeps the password; true when the document needs none (this stand-in decrypts nothing). */
	public boolean initStdSecurityHandler(String password) throws PDFNetException {
		mPassword = password;
		return !isEncrypted();
	}

	public boolean initSecurityHandler() throws PDFNetException {
		return !isEncrypted();
	}

	public boolean tryLock() throws PDFNetException {
		return mLock.tryLock();
	}

	public void lock() throws PDFNetException {
		mLock.lock();
	}

	public void unlock() throws PDFNetException {
		if (mLock.isHeldByCurrentThread()) mLock.unlock();
	}

	public void close() throws PDFNetException {
	}
}
