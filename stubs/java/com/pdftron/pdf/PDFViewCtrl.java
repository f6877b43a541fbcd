// Stand-in for the PDFTron SDK class com.pdftron.pdf.PDFViewCtrl, because no registry serves that SDK.
// A view that holds a PDFDoc, tells its listeners when a document is loaded, a page changes or a download
// ends, keeps the current page and zoom, and draws a plain placeholder of the pages shown (a white sheet of
// the page's size with its number, and a frame for each annotation); it renders no page content. A tap on a
// link annotation goes to the tool manager, then to the ActionUtils intercept callback.
package com.pdftron.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.utils.ActionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PDFViewCtrl extends ViewGroup {
	public enum ZoomLimitMode { NONE, ABSOLUTE, RELATIVE }

	public enum PageViewMode { FIT_PAGE, FIT_WIDTH, FIT_HEIGHT, ZOOM }

	public enum PagePresentationMode { SINGLE, SINGLE_CONT, FACING, FACING_CONT, FACING_COVER, FACING_COVER_CONT }

	public enum PageChangeState { BEGIN, ONGOING, END }

	public enum DownloadState { PAGE, FINISHED, FAILED, OPENED }

	public interface DocumentLoadListener {
		void onDocumentLoaded();
	}

	public interface PageChangeListener {
		void onPageChange(int oldPage, int currentPage, PageChangeState state);
	}

	public interface DocumentDownloadListener {
		void onDownloadEvent(DownloadState state, int pageNumber, int pageDownloaded, int pageCount, String message);
	}

	/** Receives the view's gestures before the view acts on them; true means handled. */
	public interface ToolManager {
		/**
		 * Only these five callbacks reach a tool here; the SDK's ToolManager also receives
		 * presses, long presses, double taps, flings and drawing, which this stub never passes on.
		 */
		boolean onSingleTapConfirmed(MotionEvent e);

		boolean onMove(MotionEvent e1, MotionEvent e2, float xDist, float yDist);

		boolean onScaleBegin(float x, float y);

		boolean onScaleEnd(float x, float y);

		void onClose();
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<DocumentLoadListener> mLoadListeners = new ArrayList<DocumentLoadListener>();
	private final List<PageChangeListener> mPageListeners = new ArrayList<PageChangeListener>();
	private final List<DocumentDownloadListener> mDownloadListeners = new ArrayList<DocumentDownloadListener>();
	private PDFDoc mDoc;
	private ToolManager mToolManager;
	private int mCurrentPage = 1;
	private double mZoom = 1;
	private boolean mFitZoom = true;
	private double mMinZoom = 0, mMaxZoom = Double.MAX_VALUE;
	private ZoomLimitMode mZoomLimitMode = ZoomLimitMode.NONE;
	private PageViewMode mPageViewMode = PageViewMode.FIT_PAGE;
	private PagePresentationMode mPresentationMode = PagePresentationMode.SINGLE;
	private int mBackground = Color.LTGRAY;
	private Thread mDownload;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector mGestures;
	private final ScaleGestureDetector mScale;

	public PDFViewCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mToolManager != null && mToolManager.onSingleTapConfirmed(e)) return true;
				return tapLink(e.getX(), e.getY());
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				return mToolManager != null && mToolManager.onMove(e1, e2, dx, dy);
			}
		});
		mScale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				if (mToolManager != null) mToolManager.onScaleBegin(d.getFocusX(), d.getFocusY());
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector d) {
				setZoom(mZoom * d.getScaleFactor());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector d) {
				if (mToolManager != null) mToolManager.onScaleEnd(d.getFocusX(), d.getFocusY());
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) getChildAt(i).layout(0, 0, r - l, b - t);
		if (changed && mFitZoom) mZoom = fitZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScale.onTouchEvent(event);
		return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	// ---- document

	public void setDoc(PDFDoc doc) throws PDFNetException {
		mDoc = doc;
		mCurrentPage = 1;
		mFitZoom = true;
		mZoom = fitZoom();
		postInvalidate();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DocumentLoadListener l : new ArrayList<DocumentLoadListener>(mLoadListeners)) l.onDocumentLoaded();
			}
		});
	}

	public PDFDoc getDoc() {
		return mDoc;
	}

	public void closeDoc() {
		mDoc = null;
		if (mDownload != null) mDownload.interrupt();
		postInvalidate();
	}

	/** Downloads url to cacheFile on a worker thread, then opens it with the password and sets it as the document. */
	public void openUrlAsync(final String url, final String cacheFile, final String password, Object options) throws PDFNetException {
		// The options argument is ignored, unlike the SDK, which applies its HTTP request options,
		// such as headers, to the download.
		if (url == null) throw new PDFNetException("No URL");
		mDownload = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File target = cacheFile != null ? new File(cacheFile) : File.createTempFile("download", ".pdf", getContext().getCacheDir());
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					if (c.getResponseCode() / 100 != 2) throw new PDFNetException("HTTP " + c.getResponseCode());
					InputStream in = c.getInputStream();
					OutputStream out = new FileOutputStream(target);
					byte[] buf = new byte[16384];
					int n;
					while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
					out.close();
					in.close();
					final PDFDoc doc = new PDFDoc(target.getPath());
					if (password != null && doc.isEncrypted()) doc.initStdSecurityHandler(password);
					final int count = doc.getPageCount();
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								setDoc(doc);
								tellDownload(DownloadState.OPENED, 1, count, count, null);
								tellDownload(DownloadState.FINISHED, count, count, count, null);
							} catch (PDFNetException e) {
								tellDownload(DownloadState.FAILED, 0, 0, 0, e.getMessage());
							}
						}
					});
				} catch (final Exception e) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							tellDownload(DownloadState.FAILED, 0, 0, 0, e.toString());
						}
					});
				}
			}
		});
		mDownload.start();
	}

	private void tellDownload(DownloadState state, int page, int downloaded, int count, String message) {
		for (DocumentDownloadListener l : new ArrayList<DocumentDownloadListener>(mDownloadListeners)) l.onDownloadEvent(state, page, downloaded, count, message);
	}

	public int getPageCount() throws PDFNetException {
		return mDoc == null ? 0 : mDoc.getPageCount();
	}

	// ---- pages

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public boolean setCurrentPage(int page) {
		int count = 0;
		try {
			count = getPageCount();
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
		if (page < 1 || page > count) return false;
		int old = mCurrentPage;
		mCurrentPage = page;
		postInvalidate();
		for (PageChangeListener l : new ArrayList<PageChangeListener>(mPageListeners)) {
			l.onPageChange(old, page, PageChangeState.BEGIN);
			l.onPageChange(old, page, PageChangeState.END);
		}
		return true;
	}

	public boolean gotoFirstPage() {
		return setCurrentPage(1);
	}

	public boolean gotoLastPage() {
		try {
			return setCurrentPage(getPageCount());
		} catch (PDFNetException e) {
			return false;
		}
	}

	/** The pages shown together with the current one: its spread partner in the facing modes. */
	private int[] shownPages() {
		int count = 0;
		try {
			count = getPageCount();
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
		boolean facing = mPresentationMode == PagePresentationMode.FACING || mPresentationMode == PagePresentationMode.FACING_CONT;
		boolean cover = mPresentationMode == PagePresentationMode.FACING_COVER || mPresentationMode == PagePresentationMode.FACING_COVER_CONT;
		int first = mCurrentPage;
		if (facing) first = mCurrentPage % 2 == 1 ? mCurrentPage : mCurrentPage - 1;
		if (cover) first = mCurrentPage == 1 ? 1 : (mCurrentPage % 2 == 0 ? mCurrentPage : mCurrentPage - 1);
		if ((facing || (cover && first > 1)) && first + 1 <= count) return new int[] {first, first + 1};
		return new int[] {first};
	}

	private double[] pageSize(int page) {
		try {
			Page p = mDoc == null ? null : mDoc.getPage(page);
			if (p != null) return new double[] {p.getPageWidth(), p.getPageHeight()};
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
		return new double[] {612, 792};
	}

	/** Width and height in points of the pages shown side by side. */
	private double[] spreadSize() {
		double w = 0, h = 0;
		for (int p : shownPages()) {
			double[] s = pageSize(p);
			w += s[0];
			h = Math.max(h, s[1]);
		}
		return new double[] {w, h};
	}

	// ---- zoom and geometry

	private double fitZoom() {
		if (getWidth() == 0 || getHeight() == 0 || mDoc == null) return 1;
		double[] s = spreadSize();
		double zw = getWidth() / s[0], zh = getHeight() / s[1];
		switch (mPageViewMode) {
			case FIT_WIDTH: return zw;
			case FIT_HEIGHT: return zh;
			default: return Math.min(zw, zh);
		}
	}

	public double getZoom() {
		return mZoom;
	}

	/** Sets the zoom within the limits; 0 or less goes back to the fit of the page view mode. */
	public boolean setZoom(double zoom) {
		if (zoom <= 0) {
			mFitZoom = true;
			mZoom = fitZoom();
		} else {
			double base = mZoomLimitMode == ZoomLimitMode.RELATIVE ? fitZoom() : 1;
			mFitZoom = false;
			mZoom = mZoomLimitMode == ZoomLimitMode.NONE ? zoom : Math.max(mMinZoom * base, Math.min(mMaxZoom * base, zoom));
		}
		postInvalidate();
		return true;
	}

	public void setZoomLimits(ZoomLimitMode mode, double min, double max) throws PDFNetException {
		mZoomLimitMode = mode;
		mMinZoom = min;
		mMaxZoom = max;
	}

	public double getCanvasWidth() {
		return spreadSize()[0] * mZoom;
	}

	public double getCanvasHeight() {
		return spreadSize()[1] * mZoom;
	}

	/** Screen position of a point of a page shown (page points, origin at the bottom left). */
	public double[] convPagePtToScreenPt(double x, double y, int page) {
		double[] s = spreadSize();
		double left = (getWidth() - s[0] * mZoom) / 2, top = (getHeight() - s[1] * mZoom) / 2;
		for (int p : shownPages()) {
			double[] ps = pageSize(p);
			if (p == page) return new double[] {left + x * mZoom, top + (ps[1] - y) * mZoom};
			left += ps[0] * mZoom;
		}
		return new double[] {left + x * mZoom, top + (pageSize(page)[1] - y) * mZoom};
	}

	private boolean tapLink(float sx, float sy) {
		if (mDoc == null) return false;
		ActionUtils.ActionInterceptCallback callback = ActionUtils.getInstance().getActionInterceptCallback();
		try {
			for (int p : shownPages()) {
				Page page = mDoc.getPage(p);
				double[] origin = convPagePtToScreenPt(0, 0, p);
				double px = (sx - origin[0]) / mZoom, py = (origin[1] - sy) / mZoom;
				for (int i = page.getNumAnnots() - 1; i >= 0; i--) {
					Annot annot = page.getAnnot(i);
					com.pdftron.sdf.Obj subtype = annot.getSDFObj().findObj("Subtype");
					com.pdftron.sdf.Obj action = annot.getSDFObj().findObj("A");
					if (subtype != null && "Link".equals(subtype.getAsPDFText()) && action != null && annot.getRect().contains(px, py)) {
						if (callback != null) callback.onInterceptExecuteAction(new ActionParameter(new Action(action)), this);
						return true;
					}
				}
			}
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
		return false;
	}

	// ---- drawing

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mBackground);
		if (mDoc == null) return;
		if (mFitZoom) mZoom = fitZoom();
		mPaint.setTextAlign(Paint.Align.CENTER);
		try {
			for (int p : shownPages()) {
				double[] s = pageSize(p);
				double[] tl = convPagePtToScreenPt(0, s[1], p);
				float l = (float) tl[0], t = (float) tl[1], r = (float) (tl[0] + s[0] * mZoom), b = (float) (tl[1] + s[1] * mZoom);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.WHITE);
				canvas.drawRect(l, t, r, b, mPaint);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(Color.DKGRAY);
				canvas.drawRect(l, t, r, b, mPaint);
				Page page = mDoc.getPage(p);
				mPaint.setColor(Color.BLUE);
				for (int i = 0; i < page.getNumAnnots(); i++) {
					Rect a = page.getAnnot(i).getRect();
					double[] p1 = convPagePtToScreenPt(a.getX1(), a.getY1(), p), p2 = convPagePtToScreenPt(a.getX2(), a.getY2(), p);
					canvas.drawRect((float) Math.min(p1[0], p2[0]), (float) Math.min(p1[1], p2[1]), (float) Math.max(p1[0], p2[0]), (float) Math.max(p1[1], p2[1]), mPaint);
				}
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.BLACK);
				mPaint.setTextSize(Math.max(12f, (b - t) / 20f));
				canvas.drawText(Integer.toString(p), (l + r) / 2, (t + b) / 2, mPaint);
			}
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
	}

	public void update() {
		postInvalidate();
	}

	/**
	 * The all flag is ignored; the SDK uses it to force the whole document to be redrawn rather
	 * than only the changed regions.
	 */
	public void update(boolean all) {
		postInvalidate();
	}

	/**
	 * Returns at once, as there is no rendering to wait for; the SDK blocks until rendering of the
	 * visible region ends.
	 */
	public void waitForRendering() {
	}

	public void cancelRendering() {
	}

	/**
	 * Always true here, whereas the SDK reports whether page rendering has actually finished.
	 */
	public boolean isFinishedRendering(boolean visibleRegionOnly) {
		return true;
	}

	// ---- listeners and tools

	public void addDocumentLoadListener(DocumentLoadListener listener) {
		if (listener != null && !mLoadListeners.contains(listener)) mLoadListeners.add(listener);
	}

	public void removeDocumentLoadListener(DocumentLoadListener listener) {
		mLoadListeners.remove(listener);
	}

	public void addPageChangeListener(PageChangeListener listener) {
		if (listener != null && !mPageListeners.contains(listener)) mPageListeners.add(listener);
	}

	public void removePageChangeListener(PageChangeListener listener) {
		mPageListeners.remove(listener);
	}

	public void addDocumentDownloadListener(DocumentDownloadListener listener) {
		if (listener != null && !mDownloadListeners.contains(listener)) mDownloadListeners.add(listener);
	}

	public void removeDocumentDownloadListener(DocumentDownloadListener listener) {
		mDownloadListeners.remove(listener);
	}

	public void setToolManager(ToolManager toolManager) {
		mToolManager = toolManager;
	}

	public void closeTool() {
		if (mToolManager != null) mToolManager.onClose();
	}

	// ---- display settings

	public void setPageViewMode(PageViewMode mode) {
		mPageViewMode = mode;
		if (mFitZoom) mZoom = fitZoom();
		postInvalidate();
	}

	public void setPagePresentationMode(PagePresentationMode mode) {
		mPresentationMode = mode;
		if (mFitZoom) mZoom = fitZoom();
		postInvalidate();
	}

	public void setClientBackgroundColor(int r, int g, int b, boolean transparent) {
		mBackground = transparent ? Color.TRANSPARENT : Color.rgb(r, g, b);
		postInvalidate();
	}

	/**
	 * The spacing is ignored; in the SDK it sets the gaps between pages and around the canvas,
	 * while this stub places shown pages edge to edge.
	 */
	public void setPageSpacing(int horizontalColumn, int verticalColumn, int horizontalPadding, int verticalPadding) {

	}

	/**
	 * Thumbnail settings are ignored; the SDK would build and cache page thumbnails from them.
	 */
	public void setupThumbnails(boolean useEmbedded, boolean generateAtRuntime, boolean useDiskCache, int thumbMaxSidePixels, long maxAbsoluteCacheSize, double maxPercentageCacheSize) {
	}

	/**
	 * No rendered content is cached, so the limit is ignored.
	 */
	public void setRenderedContentCacheSize(long maxBytes) {
	}

	/**
	 * Only changes the placeholder paint; the SDK applies it to page rendering.
	 */
	public void setAntiAliasing(boolean on) {
		mPaint.setAntiAlias(on);
	}

	/**
	 * Ignored; the placeholder drawing has no images to smooth, while the SDK smooths rendered
	 * images.
	 */
	public void setImageSmoothing(boolean on) {
	}

	/**
	 * Ignored, unlike the SDK, where it turns rendering caching on or off.
	 */
	public void setCaching(boolean on) {
	}

	/**
	 * Frees nothing, unlike the SDK, which drops cached rendered content to save memory.
	 */
	public void purgeMemory() {
	}

	/**
	 * Pause and resume do nothing here; in the SDK they stop and restart rendering along with the
	 * host's lifecycle.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		closeDoc();
		mLoadListeners.clear();
		mPageListeners.clear();
		mDownloadListeners.clear();
		mToolManager = null;
	}
}
