/*
 * Lays interactive overlay objects onto pages of a PDF document: for each page's object list it
 * fetches thumbnail bitmaps for media types, waits until every object on that page is marked
 * ready, then writes each one onto the page as link, stamp and rectangle annotations. load stores
 * the list and processList works through it on the shared reader thread pool. Download callbacks
 * mark objects ready, and whichever finds the whole page ready calls renderPage, which moves the
 * page queue into one render queue. tryRenderObject drains that queue one object at a time under
 * the document lock, and a pool task then records each rendered object per page. The isFinished
 * flag, set by onPause and cancel and cleared by onResume, is checked at each stage so pending
 * work stops touching the document.
 */
package com.sollario.readersdk.readertools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.readersdkv3.download.PS_AtexBitmapRetriever;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler.AtexObject;
import com.sollario.utilities.Consts;
import com.pdftron.common.Matrix2D;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Action;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.ColorPt;
import com.pdftron.pdf.Element;
import com.pdftron.pdf.ElementBuilder;
import com.pdftron.pdf.ElementWriter;
import com.pdftron.pdf.Image;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.Rect;
import com.pdftron.pdf.annots.Link;
import com.pdftron.pdf.annots.RubberStamp;
import com.pdftron.pdf.annots.Square;
import com.pdftron.sdf.Obj;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfinityReader_AtexLoader
{
	/**
	 * When true, YouTube objects also get a close icon stamp and a second link carrying a
	 * VIDEOCLOSE copy of the object.
	 */
	public boolean shouldRenderCloseButton = true;

	public Context context;
	/**
	 * Page under which the next load stores its list; it ends up in each object's pnum and is
	 * passed to doc.getPage when drawing.
	 */
	public int pnum;
	public PDFDoc doc;
	public PDFViewCtrl viewCtrl;
	public Listeners.RenderingFinishedListener renderingFinishedListener;
	/**
	 * Used only to retry tryRenderObject 333 ms later when the document lock is busy; cancel
	 * clears its pending messages.
	 */
	public Handler handler;

	public String customColour = "#000000";
	public String customTransparency = "";

	/**
	 * Checked before processing, after downloads and before each render step; onPause and cancel
	 * set it, onResume clears it.
	 */
	protected boolean isFinished = false;

	/**
	 * Set once tryRenderObject starts taking objects; when the queue runs dry it decides whether
	 * the view is refreshed before the listener fires.
	 */
	protected boolean renderInProgress = false;
	/**
	 * Per page, objects waiting until all of that page's objects are ready; renderPage empties it
	 * into objectRenderQueue.
	 */
	protected SparseArray<LinkedList<AtexObject>> objectQueues = new SparseArray<LinkedList<AtexObject>>();
	/**
	 * Per page, objects that were drawn, appended by a pool task after each render.
	 */
	protected SparseArray<ArrayList<AtexObject>> adServeList = new SparseArray<ArrayList<AtexObject>>();
	/**
	 * Lists passed to load, keyed by page; processList reads the queue contents from here.
	 */
	protected SparseArray<List<AtexObject>> objectMap = new SparseArray<List<AtexObject>>();
	protected SparseBooleanArray renderFlags = new SparseBooleanArray();

	/**
	 * Bitmaps keyed by their file path, filled after drawing so later objects with the same file
	 * skip decoding.
	 */
	protected HashMap<String, Bitmap> atexBitmaps = new HashMap<String, Bitmap>();

	/**
	 * Single FIFO shared by all pages and only touched inside the synchronized render methods.
	 */
	protected LinkedList<AtexObject> objectRenderQueue = new LinkedList<AtexObject>();

	public void load(List<AtexObject> list)
	{
		try
		{
			// The list is stored under the current pnum. processList keeps that page number for
			// its pool task, so changing pnum afterwards does not change which page is processed.
			objectMap.put(pnum, list);
			processList();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void processList()
	{
		try
		{
			// Copied so the task works on the page that was current when it was queued.
			final int pnum = this.pnum;
			Runnable threadRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// doc is null after cancel, so a task that starts late does nothing.
						if (!isFinished  && doc != null)
						{
							if (objectMap.get(pnum) != null)
							{
								renderFlags.put(pnum, true);
								final List<AtexObject> objects = objectMap.get(pnum);
								// A fresh queue replaces any earlier one for this page before it
								// is refilled.
								objectQueues.put(pnum, new LinkedList<AtexObject>());
								LinkedList<AtexObject> queue = objectQueues.get(pnum);

								for (final AtexObject object : objects)
								{
									// Every object is queued, including ones still downloading;
									// none is drawn until renderPage moves the whole queue.
									queue.add(object);
									object.pnum = pnum;

									// These six types need a bitmap before drawing; every other
									// type, such as LINK, is ready at once.
									if (object.type.equals("OVIDEO") ||
											object.type.equals("OGALLERY") ||
											object.type.equals("OLINK") ||
											object.type.equals("IMAGE") ||
											object.type.equals("VIDEO") ||
											object.type.equals("VIMEO"))
									{
										// Base URL from source and file; the VIDEO and VIMEO
										// branches below replace it.
										String url = getFileName(object);

										if(!isFinished)
										{
											if (object.type.equalsIgnoreCase("VIDEO"))
											{
												String target = object.target;

												// Video thumbnails are fetched as jpg, which sets
												// the extension handed to the retriever.
												object.fileExt = "jpg";

												// An empty or "none" target gets the placeholder
												// name instead of a thumbnail URL.
												if (!TextUtils.isEmpty(target) && !"none".equalsIgnoreCase(target))
												{
													String youtubeId = "";
													if (target.contains("youtube"))
														youtubeId = PDFUtils.getVideoIdFromYoutubeLink(object.target);
													url = "https://img.youtube.com/vi/" + youtubeId + "/0.jpg";
												}
												else
												{
													url = "videoPlaceHolderImage";
												}
											}
											else if (object.type.equals("VIMEO"))
											{
												// Marks the object so the direct download at the end
												// of this branch is skipped; the thumbnail download
												// starts from the API callback instead.
												object.downloadedAsync = true;

												String requestURL = "https://vimeo.com/api/v2/video/" + object.target + ".json";

												RequestQueueSingleton.getInstance().download(requestURL, false, new com.sollario.downloads.interfaces.Listeners.DownloadListener()
												{
													@Override
													public void onSuccess(String identifier, boolean servedFromCache, Cache.Entry entry)
													{
														RequestQueueSingleton.getInstance().fileWasGood(identifier, entry);

														try
														{
															// The body is decoded with the charset named in the
															// response headers and read as a JSON array whose
															// first entry holds the thumbnail URL.
															String json = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
															JSONArray jsonArray = new JSONArray(json);

															JSONObject jsonObject = jsonArray.getJSONObject(0);

															// optString yields an empty string when the key is
															// absent, and the download is still attempted with
															// it.
															String url = jsonObject.optString("thumbnail_large");
															downloadBitmap(url, object, objects);
														}
														catch(UnsupportedEncodingException e)
														{
															e.printStackTrace();
															// A parse failure still marks the object ready so
															// the rest of the page is not held back.
															markReadyWithoutBitmap(object, objects, pnum);
														}
														catch(JSONException e)
														{
															e.printStackTrace();
															markReadyWithoutBitmap(object, objects, pnum);
														}
													}

													@Override
													public void onFailure(String s, DownloadErrorHolder.DownloadError downloadError)
													{
														RequestQueueSingleton.getInstance().fileWasBad(s);
														// Same as a parse failure: the object counts as
														// ready without a bitmap.
														markReadyWithoutBitmap(object, objects, pnum);
													}

													@Override
													public void onAddedToDownloadQueue()
													{

													}
												});
											}

											if (!object.downloadedAsync)
												downloadBitmap(url, object, objects);
										}
									}
									else
									{
										object.pnum = pnum;
										object.readyToRender = true;

										// The object that completes the page triggers rendering;
										// with only non-media objects this happens inside this
										// loop.
										if (isReadyToRender(objects))
										{
											renderPage(pnum);
										}
									}
								}
							}
						}

						// The task removes itself from the pool manager after the work, and also
						// when the page was skipped.
						ReaderThreadPoolManager.getInstance().removeRunnable(this);
					}
					catch(Exception e)
					{e.printStackTrace();
					}
				}
			};
			ReaderThreadPoolManager.getInstance().addRunnable(threadRunnable);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	protected void downloadBitmap(String url, final AtexObject object, final List<AtexObject> objects)
	{
		// The retriever gets the context, URL and extension, and reports the local file path to
		// finished.
		PS_AtexBitmapRetriever downloader = new PS_AtexBitmapRetriever(context, url, object.fileExt, new PS_AtexBitmapRetriever.AtexBitmapRetrieverListener()
		{
			@Override
			public void finished(String file)
			{
				try
				{
					if (!isFinished && object != null)
					{
						// The page number is the one the object was queued for.
						object.bitmapFile = file;
						object.readyToRender = true;

						// Inline form of isReadyToRender: one object still waiting keeps the page
						// from rendering.
						boolean isReady = true;

						for (AtexObject o : objects)
						{
							if (!o.readyToRender)
							{
								isReady = false;
								break;
							}
						}

						if (isReady)
						{
							// object.pnum was set when the object was queued, so this is the page
							// its list belongs to.
							renderPage(object.pnum);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void cancelled()
			{
				// bitmapFile stays unset, so drawing later finds no bitmap, but the object still
				// gets its link.
				object.readyToRender = true;
				if (isReadyToRender(objects))
				{
					renderPage(object.pnum);
				}
			}
		});

		downloader.executeOnExecutor(ReaderThreadPoolManager.getInstance().getExecutor());
	}

	/**
	 * True for an empty list, and false as soon as one object is still waiting.
	 */
	protected boolean isReadyToRender(List<AtexObject> objects)
	{
		for (AtexObject object : objects)
		{
			if (!object.readyToRender)
				return false;
		}

		return true;
	}

	/**
	 * Used by the Vimeo paths when no thumbnail URL could be obtained.
	 */
	private void markReadyWithoutBitmap(AtexObject object, List<AtexObject> objects, int page)
	{
		object.readyToRender = true;
		if (isReadyToRender(objects))
			renderPage(page);
	}

	/**
	 * Moving a page's whole queue in one synchronized step keeps its objects together in the
	 * render queue; a second call for the same page finds the queue empty and only restarts the
	 * drain.
	 */
	protected synchronized void renderPage(int pnum)
	{
		try
		{
			if (!isFinished)
			{
				LinkedList<AtexObject> queue = objectQueues.get(pnum);

				while(queue.size() > 0)
				{
					objectRenderQueue.add(queue.removeFirst());
				}

				tryRenderObject();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Each call draws one object under the document lock, unlocks, then calls itself for the next,
	 * so recursion depth grows with the queue length; a busy lock defers the call by 333 ms. An
	 * empty queue or a finished loader ends the chain, refreshing the view once if anything was
	 * drawn and then notifying the listener.
	 */
	protected synchronized void tryRenderObject()
	{
		try
		{
			if (!isFinished && objectRenderQueue.size() > 0)
			{
				renderInProgress = true;

				try
				{
					if (doc != null)
					{
						// Local copy so the same document is unlocked even if cancel clears the
						// field meanwhile.
						PDFDoc lockedDoc = doc;
						if (lockedDoc.tryLock())
						{
							AtexObject object = objectRenderQueue.removeFirst();

							if (object != null)
							{
								renderObject(object);
							}

							// renderObject catches its own exceptions, so this unlock follows
							// every drawn object.
							lockedDoc.unlock();

							// After cancel the chain stops here without calling the listener.
							if (doc != null)
							{
								tryRenderObject();
							}
						}
						else
						{
							// Document is locked elsewhere, retry shortly
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										tryRenderObject();
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
								}
							}, 333);
						}
					}
				}
				catch(PDFNetException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				if (renderInProgress)
				{
					if (viewCtrl != null)
					{
						viewCtrl.update();
						// Blocks until the view has finished drawing, so the listener runs against
						// the updated page.
						viewCtrl.waitForRendering();
					}

					renderInProgress = false;
				}

				if (renderingFinishedListener != null)
				{
					renderingFinishedListener.renderingFinished();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Positions and sizes are percentages of the page, with ypos measured from the top; they are
	 * turned into page units with the origin at the bottom left.
	 */
	protected void renderObject(final AtexObject object)
	{
		try
		{
			if (!isFinished && doc != null)
			{
				Page p = doc.getPage(object.pnum);
				if (p != null && p.isValid())
				{
					double pwidth = p.getPageWidth();
					double pheight = p.getPageHeight();

					double x = object.xpos;
					// Example: ypos 10 and height 20 on an 800-high page give y = 70% = 560 and h
					// = 160, so the rectangle's top is at 720, which is 10% below the page top.
					double y = (100.0-(object.ypos + object.height));
					double w = object.width;
					double h = object.height;

					x = (x * (pwidth / 100.0));
					y = (y * (pheight / 100.0));
					w = (w * (pwidth / 100.0));
					h = (h * (pheight / 100.0));

					Rect r = new Rect(x, y, x + w, y + h);

					// The link's URI is the object's string form, which AtexObject.fromString can
					// turn back into an object.
					Action action = Action.createURI(doc, object.toString());
					if (action.isValid() && doc != null)
					{
						Link link = Link.create(doc, r, action);

						if (link.isValid())
						{
							link.setHighlightingMode(0);

							Link linkClose = null;

							if (object.type.equals("OVIDEO") ||
									object.type.equals("OGALLERY") ||
									object.type.equals("OLINK") ||
									object.type.equals("IMAGE") ||
									object.type.equals("VIDEO") ||
									object.type.equals("VIMEO"))
							{
								// Cached by file path; on a miss the bitmap is decoded from the
								// downloaded file.
								Bitmap b = atexBitmaps.get(object.bitmapFile);

								if (b == null)
									b = PDFUtils.loadBitmapFromPath(object.bitmapFile);


								if (b != null)
								{
									// For OLINK, exact white pixels are made transparent before
									// drawing.
									if (object.type.equalsIgnoreCase("OLINK"))

										b = eraseBG(b, android.graphics.Color.WHITE);

									// The stamp fills the whole object rectangle; the link is
									// pushed after it further down.
									drawBitmapOnPDF(b, r, p);

									Bitmap playIcon = null;
									Bitmap closeIcon = null;

									double scale = 1.0;

									if (object.target.contains("youtube"))
									{

										// w and h are page units here; a small area gets the
										// smaller play icon and a scale of 2, which halves the
										// close icon density below.
										if (w < 50 || h < 30)
										{
											scale = 2.0;
											playIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.playicon);
										}
										else
											playIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.youtube_play);

										if (shouldRenderCloseButton)
											closeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_close);
									}
									else if (object.type.equalsIgnoreCase("VIMEO"))
										playIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.vimeo_play);

									if (playIcon != null)
									{
										float density = context.getResources().getDisplayMetrics().density;

										// Pixel size divided by screen density is used as the size
										// in page units. Example: a 96 px icon at density 2 is 48
										// units, and with x = 100 and w = 200 it starts at bx =
										// 176, centred.
										double bw = (double)playIcon.getWidth() / (double)density;
										double bh = (double)playIcon.getHeight() / (double)density;

										double bx = x + ((w - bw) / 2);
										double by = y + ((h - bh) / 2);

										Rect rb = new Rect(bx, by, bx + bw, by + bh);

										try
										{
											drawBitmapOnPDF(playIcon, rb, p);
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}
									}

									if (closeIcon != null)
									{
										float closeDensity = context.getResources().getDisplayMetrics().density;

										closeDensity = (closeDensity / (float)scale);

										// The close button is sized from the play icon's dimensions
										double xClose = x;
										double yClose = y + h;
										// Example: a 96 px play icon with density 2 and scale 2
										// gives closeDensity 1, so wClose = 32 and hClose = 38.4.
										double wClose = (((double)playIcon.getWidth() / (double)closeDensity) / 3);
										double hClose = ((double)playIcon.getHeight() / (double)closeDensity) / 2.5;

										Rect rc = new Rect(x, yClose, x + wClose, yClose - hClose);

										try
										{
											drawBitmapOnPDF(closeIcon, rc, p);
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}

										// Copy of the object retyped as VIDEOCLOSE, with its
										// position stored in page units rather than percentages;
										// its link covers the close icon.
										AtexObject ac = AtexObject.fromString(object.toString());
										ac.type = "VIDEOCLOSE";
										ac.xpos = x;
										ac.ypos = y;
										ac.width = w;
										ac.height = h;

										Action actionClose = Action.createURI(doc, ac.toString());
										linkClose = Link.create(doc, rc, actionClose);
									}

									// Stored after drawing, so for OLINK the cached bitmap is the
									// copy with white removed.
									atexBitmaps.put(object.bitmapFile, b);
								}
							}
							else if (object.type.equals("LINK"))
							{
								// Empty strings leave an alpha at 0; text that is not a number
								// throws, and the outer catch drops the object without a link.
								double borderAlpha = 0;
								double bgAlpha = 0;

								if (!TextUtils.isEmpty(object.borderAlpha))
									borderAlpha = Double.parseDouble(object.borderAlpha);

								if (!TextUtils.isEmpty(object.bgAlpha))
									bgAlpha = Double.parseDouble(object.bgAlpha);

								ColorPt bgColour = getColor(object.bgColour);
								ColorPt borderColour = getColor(object.borderColour);

								// Different alphas give separate fill and border squares, each
								// with its own opacity, the border only when object.border is set;
								// equal alphas give one square with both colours at the background
								// opacity.
								if (bgAlpha != borderAlpha)
								{
									if (bgAlpha > 0 && doc != null)
									{
										Square bgAnnot = Square.create(doc, r);

										if (bgAnnot.isValid())
										{
											bgAnnot.setInteriorColor(bgColour, 3);
											bgAnnot.setOpacity(bgAlpha);

											if (p.isValid())
												p.annotPushBack(bgAnnot);
										}
									}

									if (borderAlpha > 0 && object.border && doc != null)
									{
										Square sq = Square.create(doc, r);

										if (sq.isValid())
										{
											sq.setColor(borderColour, 3);
											sq.setOpacity(borderAlpha);

											if (p.isValid())
												p.annotPushBack(sq);
										}
									}
								}
								else if (bgAlpha > 0 && doc != null)
								{
									Square sq = Square.create(doc, r);

									if (sq.isValid())
									{
										sq.setInteriorColor(bgColour, 3);
										sq.setColor(borderColour, 3);
										sq.setOpacity(bgAlpha);

										if (p.isValid())
											p.annotPushBack(sq);
									}
								}
							}

							// Zero border width keeps the link rectangle itself invisible.
							Annot.BorderStyle bs = link.getBorderStyle();
							bs.setWidth(0);
							link.setBorderStyle(bs);

							if (p.isValid())
							{
								// The link is pushed after the stamps and squares for this object,
								// so it comes last in the page's annotation list.
								p.annotPushBack(link);

								if (linkClose != null)
									p.annotPushBack(linkClose);
							}
						}
					}
				}
				else
				{
					return;
				}
			}
			else
			{
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		try
		{
			if (!isFinished)
			{
				// Reached only when drawing finished without an exception; the bookkeeping runs on
				// the pool instead of inside the render chain.
				Runnable threadRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if (!isFinished && object != null && adServeList != null)
							{
								ArrayList<AtexObject> objects = adServeList.get(object.pnum);

								if(objects == null)
								{
									objects = new ArrayList<AtexObject>();
									adServeList.put(object.pnum, objects);
								}

								objects.add(object);

								onAtexObjectServed(context, object);
							}

							ReaderThreadPoolManager.getInstance().removeRunnable(this);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				};
				ReaderThreadPoolManager.getInstance().addRunnable(threadRunnable);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The bitmap becomes a PDF image whose form appearance is set on a rubber stamp stretched to
	 * r; with no appearance nothing is added.
	 */
	protected void drawBitmapOnPDF(Bitmap b, Rect r, Page p)
	{
		try
		{
			Image image = Image.create(doc, b);

			Obj ap = CreateImageAppearance(doc, image);
			if (ap != null)
			{
				RubberStamp stamp = RubberStamp.create(doc, r);
				stamp.setAppearance(ap);
				p.annotPushBack(stamp);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the image with an identity matrix and uses its own bounding box as the form BBox, so
	 * the annotation rectangle decides where and how large it shows; returns null when doc is null
	 * or writing fails.
	 */
	protected static Obj CreateImageAppearance(PDFDoc doc, Image image)
	{
		if (doc != null)
		{
			try
			{
				//Generate a non-transformed appearance stream for the image.
				ElementBuilder eb = new ElementBuilder();
				ElementWriter writer = new ElementWriter();
				writer.begin(doc);

				Element  element = eb.createImage(image, new Matrix2D());

				//Get the bounding box of the unrotated content
				Rect r = element.getBBox();

				element.getGState().setFillOpacity(1.0);
				writer.writeElement(element);
				Obj app = writer.end();
				writer.destroy();
				eb.destroy();

				//Set the bounding box and form subtype of the appearance.
				app.putRect("BBox", r.getX1(), r.getY1(), r.getX2(), r.getY2());
				app.putName("Subtype", "Form");

				return app;
			}
			catch(PDFNetException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}


	protected static Bitmap eraseBG(Bitmap b,int color)
	{
		try
		{
			int w = b.getWidth();
			int h = b.getHeight();

			// A mutable ARGB copy is edited so the caller's bitmap stays untouched.
			Bitmap bmOut = b.copy(Bitmap.Config.ARGB_8888, true);
			bmOut.setHasAlpha(true);

			int[] pixels = new int[w * h];

			b.getPixels(pixels, 0, w, 0, 0, w, h);

			for (int i = 0; i < pixels.length; i++)
			{
				// Only exact matches change; a pixel that is almost white keeps its value. Zero is
				// fully transparent black.
				if (pixels[i] == color)
				{
					pixels[i] = 0;
				}
			}
			bmOut.setPixels(pixels, 0, w, 0, 0, w, h);

			return bmOut;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * A relative file name becomes base/first char/second char/file.ext; for example file "abc123"
	 * with extension "png" gives base/a/b/abc123.png. Sources on one particular media host are
	 * swapped for a fixed base, and an empty file name yields null.
	 */
	protected static String getFileName(AtexObject object)
	{
		try
		{
			String thumb = "";

			if (object.source != null && object.source.contains("media.readerhost.example"))
			{
				thumb = "https://pages.readerhost.example/media";
			}
			else
			{
				thumb = object.source;
			}

			if (object.file != null && !object.file.isEmpty())
			{
				// Names starting with "http" are taken as complete URLs and ignore the base.
				if (object.file.startsWith("http"))
					thumb = object.file;
				else
					thumb = thumb + "/" + object.file.charAt(0) + "/" + object.file.charAt(1) + "/" + object.file + "." + object.fileExt;
			}
			else
			{
				thumb = null;
			}

			return thumb;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Returns components from 0 to 1, for example "ff8000" gives 1.0, about 0.502 and 0; short
	 * strings are padded with leading zeros, so "ff" reads as "0000ff".
	 */
	protected ColorPt getColor(String colour)
	{
		try
		{
			if (Consts.isDebug)
				Log.d("AtexLoader", "Link Colour: " + colour);

			//A resource flag forces all links to be drawn in red
			if (context != null && context.getString(R.string.use_red_links).equalsIgnoreCase("yes"))
				return new ColorPt(0.7, 0, 0);

			if (colour == null)
				return null;

			while(colour.length() < 6)
			{
				colour = "0" + colour;
			}

			// parseColor throws on text it cannot read; the catch turns that into null.
			int iCol = Color.parseColor((colour.startsWith("#") ? "":"#") + colour);

			double r = Color.red(iCol);
			double g = Color.green(iCol);
			double b = Color.blue(iCol);

			g = g / 255.0;
			b = b / 255.0;
			r = r / 255.0;

			return new ColorPt(r, g, b);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * For adverts, every "App - " in pubName is removed, or failing that every "app - ", never
	 * both.
	 */
	public static void onAtexObjectServed(Context context, AtexObject object)
	{
		try
		{
			if (object.isAdvert)
			{
				if(object.pubName.contains("App - "))
					object.pubName = object.pubName.replace("App - ", "");
				else if(object.pubName.contains("app - "))
					object.pubName = object.pubName.replace("app - ", "");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Passes true to the pool manager and sets the flag so callbacks and queued tasks skip their
	 * work.
	 */
	public void onPause()
	{
		try
		{
			if (ReaderThreadPoolManager.getInstance() != null)
				ReaderThreadPoolManager.getInstance().controlThreadPoolExecutor(true);

			isFinished = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears the flag but queues nothing again; pages cut off by a pause need another load.
	 */
	public void onResume()
	{
		try
		{
			if (ReaderThreadPoolManager.getInstance() != null)
				ReaderThreadPoolManager.getInstance().controlThreadPoolExecutor(false);

			isFinished = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void cancel()
	{
		// The flag is set before the references are cleared. Removing handler callbacks also drops
		// any pending lock retry. The loader's pool tasks check the flag and stop; the shared pool
		// keeps what other parts queued on it, such as the next reader's edition download.
		isFinished = true;

		if (handler != null)
			handler.removeCallbacksAndMessages(null);

		if (context != null)
			context = null;

		if (doc != null)
			doc = null;
		if (viewCtrl != null)
			viewCtrl = null;
	}
}
