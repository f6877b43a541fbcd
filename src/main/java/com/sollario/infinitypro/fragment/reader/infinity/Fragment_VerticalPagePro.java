/*
 * Adapts the SDK's vertical infinity page reader to this app. It tints the loading spinner, and
 * for content editions it paints the PDF holder white. Its own reader setup registers a
 * document-load listener before any content loads, and that listener records the baseline zoom and
 * canvas size. PDF taps reach the page click listener except in archive editions, and the
 * superclass Atex download runs only when the app config allows it. printPage hands the current
 * document to the PDFTron print service, and each override wraps its own work in a try/catch that
 * only prints the stack trace.
 */
package com.sollario.infinitypro.fragment.reader.infinity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;
import com.sollario.utilities.Consts;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Print;

public class Fragment_VerticalPagePro extends Fragment_InfinityVerticalPage {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		try{
			//If Content Edition add white background to PDF
			if(mPDFView!=null){
				// The PDF view's parent is cast to FrameLayout; a parent of another type throws
				// ClassCastException, which the catch below absorbs, and the background is then
				// left unchanged.
				FrameLayout holder = (FrameLayout)mPDFView.getParent();
                if(holder!=null){
                    InfinityProApplication application = InfinityProApplication.getInstance();
                    if(application.mIsContentEdition){
                        holder.setBackgroundColor(Color.WHITE);
                    }
                }
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try{
			if(mLoadingSpinner!=null){
				InfinityProApplication application = InfinityProApplication.getInstance();
				// Both the progress and the indeterminate drawables are tinted, so the spinner
				// matches the app tint in either mode.
				application.mStyleHandler.applyTint(mLoadingSpinner.getProgressDrawable());
				application.mStyleHandler.applyTint(mLoadingSpinner.getIndeterminateDrawable());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPDFtapped() {
		try{
			InfinityProApplication application = InfinityProApplication.getInstance();
			// In archive editions the tap is dropped; otherwise the listener receives the PDF view
			// as the clicked view.
			if(pageClickListener!= null && mPDFView!= null && !application.mIsArchiveEdition){
				pageClickListener.onClick(mPDFView);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setupReader() {
		try{
			if(mPDFView!=null){
				
				// The listener is kept in mDocumentLoadListener and registered before
				// loadContents() runs, so it is already attached when the document finishes
				// loading.
				mDocumentLoadListener = new PDFViewCtrl.DocumentLoadListener(){
					
					@Override
					public void onDocumentLoaded() {
						try{
							// The callback can arrive after the fragment has been detached;
							// isAdded() guards the getResources() call and the view access below.
							if(isAdded() && mPDFView!=null){
								//Set size for updating current zoom level later
								setReaderOrientation();
								
								if(mLoadingSpinner!=null && mLoadingSpinner.getVisibility()!=View.GONE){
									mLoadingSpinner.setVisibility(View.GONE);
								}
								
								// Zoom and canvas size are captured at load time as the baseline,
								// and toolManager.previousZoom is seeded with the same zoom value.
								normalZoom = mPDFView.getZoom();
								originalWidth = mPDFView.getCanvasWidth();
								originalHeight = mPDFView.getCanvasHeight();
								if(toolManager!=null){
									toolManager.previousZoom = normalZoom;
								}
								
								if(getResources().getBoolean(R.bool.buildFlag_reader_loadAtex)){
									doneAtexLeft = false;
									// Removing any pending runnable before posting means that
									// repeated loads leave a single run scheduled, 350 ms after
									// the latest load.
									mHandler.removeCallbacks(atexLoaderRunnable);
									mHandler.postDelayed(atexLoaderRunnable, 350);
								}
							}
						}catch(NoSuchFieldError e){
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				};

				mPDFView.addDocumentLoadListener(mDocumentLoadListener);

				setupPdfTools();

				if(Consts.isDebug){
					Log.d("VerticalFragment", "PDF Version: "+ PDFNet.getVersion());
				}
			}
			
			// loadContents() is called even when mPDFView is null, in which case no load listener
			// or tools were set up.
			loadContents();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void downloadAtex() {
		try{
			InfinityProApplication application = InfinityProApplication.getInstance();
			
			// The superclass download runs when there is no app config at all, or when mContent
			// exists with mPopup set; a config whose mContent is null skips it.
			if (application.mAppConfig == null  || (application.mAppConfig.mContent != null && application.mAppConfig.mContent.mPopup)) {
				super.downloadAtex();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void printPage() {
		try{
			// Printing needs API 19 (KitKat) or later; on older devices a translated toast is
			// shown instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Print.startPrintJob(getActivity(), mEdition.mName, mDoc, 1, false);
			}else{
				InfinityProApplication application = InfinityProApplication.getInstance();
				ReaderManager.displayToast(getActivity(), application.getTranslatedString(R.string.error_printingNotSupported), false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
