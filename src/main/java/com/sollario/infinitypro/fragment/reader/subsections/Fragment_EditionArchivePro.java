/*
 * Shows a publication's edition archive and turns a selection into either an activity result or a
 * download. onActivityCreated resolves a reference edition for tracking, trying the edition guid,
 * then the publication default, then the first listed stub. getStubs builds the list from
 * ReaderManager.mEditionStubs, capped by the configured archive limit. The download-button
 * listener and the row listener both pass the stub through the application's payment check, and
 * only its onSuccess reaches onEditionSelected. onEditionSelected either returns the edition to
 * the calling activity and finishes it, or starts a download.
 */
package com.sollario.infinitypro.fragment.reader.subsections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.reader.Adapter_EditionArchivePro;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.subsections.Fragment_EditionArchiveWithSelector;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.component.Listeners;

import java.util.ArrayList;

public class Fragment_EditionArchivePro extends Fragment_EditionArchiveWithSelector{
	protected EditionStub editionStub;
	/**
	 * Captured when the fragment is constructed; some methods use this reference while others call
	 * getInstance() again.
	 */
	protected InfinityProApplication proApplication = InfinityProApplication.getInstance();
	/**
	 * Makes the archive view be tracked once per fragment instance, on the first onResume that has
	 * a non-null editionStub.
	 */
	protected boolean firstTime = true;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try{
			editionStub = ReaderManager.findEdition(editionGuid);
			
			//Try best to get an edition object
			if(editionStub == null){
				editionStub = ReaderManager.getDefaultEdition(publicationGuid);
			}
			// Each getStubs() call here rebuilds the list from ReaderManager rather than reusing a
			// cached one.
			if(editionStub == null && getStubs() !=null && getStubs().size()>0){
				editionStub = getStubs().get(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	};
	
	@Override
	protected void setupViews() {
		super.setupViews();
		
		try{
			if( isAdded() && getActivity()!=null){
				ArrayList<EditionStub> list = getStubs();
				// A null or empty archive list is reported as a no-content event, together with
				// the reference edition.
				if( (list == null || list.size()<=0 ) && proApplication.mTrackingHandler!=null ){
					proApplication.mTrackingHandler.trackNoContent(getActivity(), "Archive", editionStub, "");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected ArchiveAdapter getArchiveAdapter() {
		Adapter_EditionArchivePro adapter = new Adapter_EditionArchivePro();
		
		try{
			InfinityProApplication application = InfinityProApplication.getInstance();
			// The adapter takes its typeface, application, tint and button listener from here; if
			// a step throws partway, the adapter is still returned with the remaining fields
			// unset.
			adapter.mTypeface = application.mStyleHandler.mAppTypeface;
			adapter.mApplication = application;
			adapter.mTintColour = application.mStyleHandler.getTintColour();
			adapter.mButtonClickListener = getButtonClickListener();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return adapter;
	}

	protected View.OnClickListener getButtonClickListener() {
		return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
    			try{
    				// Buttons carry the stub under tag_editionStub and the row position under
    				// tag_recyclerPosition; unless both are set, the click is ignored.
    				if(isAdded() && getActivity()!=null && view!=null && view.getTag(R.id.tag_editionStub)!=null) {
						InfinityProApplication application = InfinityProApplication.getInstance();

						Object object = view.getTag(R.id.tag_editionStub);
						if(object instanceof EditionStub && view.getTag(R.id.tag_recyclerPosition)!=null){
							final int position = (Integer)view.getTag(R.id.tag_recyclerPosition);
							EditionStub clickedStub = (EditionStub)object;
							// The position goes into the payment check and comes back as
							// selectedPosition, which downloadEdition later uses to refresh that
							// row.
							application.checkPaymentsMethod(getActivity(), clickedStub, position, new Listeners.Listener_PaymentResponse() {
								@Override
								public void onSuccess(Object object, int selectedPosition, PS_PurchaseReceipt receipt) {
									try{
										if(isAdded() && getActivity()!=null && object!=null){
											// Passing true lets onEditionSelected download the
											// edition when it is not already on the device.
											onEditionSelected(true, (EditionStub)object, selectedPosition);
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
								@Override
								public void onFailure() {
									try{
										if(isAdded() && getActivity()!=null ){
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							});
						}
    				}
    			}catch(Exception e){
    				e.printStackTrace();
    			}
            }
		};
	}
	
	@Override
	protected void setItemClickListener() {
		try{
			itemClickListener =  new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {					
        			try{
        				// Row views carry the stub as their plain tag; a tag of any other type
        				// throws ClassCastException, which the catch below absorbs.
        				if(isAdded() && getActivity()!=null && view!=null && view.getTag()!=null) {
							final EditionStub clickedStub = (EditionStub)view.getTag();
        					if(clickedStub!=null){
								InfinityProApplication application = InfinityProApplication.getInstance();
								// Row clicks pass -2 and onSuccess passes false as
								// fromDownloadIcon, so a row selection always returns a result and
								// never reaches downloadEdition.
								application.checkPaymentsMethod(getActivity(), clickedStub, -2, new Listeners.Listener_PaymentResponse() {
									@Override
									public void onSuccess(Object object, int selectedPosition, PS_PurchaseReceipt receipt) {
										try{
											if(isAdded() && getActivity()!=null && object!=null){
												onEditionSelected(false, (EditionStub)object, -2);
												}
										}catch(Exception e){
											e.printStackTrace();
										}
									}
									@Override
									public void onFailure() {
										try{
											if(isAdded() && getActivity()!=null ){
												
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								});
        					}
        				}
        			}catch(Exception e){
        				e.printStackTrace();
        			}
	            }
			};
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A row choice, or an icon choice whose edition is already downloaded, is returned to the
	 * calling activity as the Parcelable extra "edition" with RESULT_OK, and the activity
	 * finishes; only an icon choice of an edition not yet downloaded starts a download.
	 */
	protected void onEditionSelected(boolean fromDownloadIcon, EditionStub selectedStub, int position){
		try{
			if(fromDownloadIcon){
				if(ReaderManager.isDownloadedEdition(selectedStub.mEditionGuid)){
		        	Intent resultData = new Intent();
		        	resultData.putExtra("edition", (Parcelable) selectedStub);
		            getActivity().setResult(Activity.RESULT_OK, resultData);
		            getActivity().finish();
				}else{
					downloadEdition(selectedStub, position);
				}
			}else{
	        	Intent resultData = new Intent();
	        	resultData.putExtra("edition", (Parcelable) selectedStub);
	            getActivity().setResult(Activity.RESULT_OK, resultData);
	            getActivity().finish();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void downloadEdition(EditionStub selectedStub, int position) {
		try{
			// While any edition download is running, a translated warning toast replaces the new
			// download; off the main thread the toast is posted via runOnUiThread and rechecks
			// isAdded() there.
			if(ReaderManager.isDownloadingEdition()){
				if(Looper.myLooper() == Looper.getMainLooper()){
					Toast.makeText(getActivity(), InfinityProApplication.getInstance().getTranslatedString(R.string.reader_downloadingwarning),  Toast.LENGTH_SHORT).show();
				}else{
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								if(isAdded() && getActivity()!=null){
									Toast.makeText(
												getActivity(),
												InfinityProApplication
														.getInstance()
														.getTranslatedString(R.string.reader_downloadingwarning),
												Toast.LENGTH_SHORT).show();
							}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				}
			}else{
				proApplication.downloadEdition(getActivity(), selectedStub, null, false, false);
				// The row at position is redrawn after the download starts; recyclerView must
				// already have an adapter, or the call throws and the catch absorbs it.
				recyclerView.getAdapter().notifyItemChanged(position);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected ArrayList<EditionStub> getStubs() {
		ArrayList<EditionStub> returnList = null;
		
		try{
			// The publicationGuid string resource is the fallback key; a non-empty publicationGuid
			// field overrides it.
			ArrayList<EditionStub> currentList = ReaderManager.mEditionStubs.get(getString(R.string.publicationGuid));
			if(!TextUtils.isEmpty(publicationGuid) ){
				currentList = ReaderManager.mEditionStubs.get(publicationGuid);
			}
			
			if(currentList!=null){
				InfinityProApplication application = InfinityProApplication.getInstance();
				
				int listSize = currentList.size();
				
				// archiveLimit stays -1 (no cap) when the config is missing or mArchive is -2;
				// otherwise mArchive caps the count. For example, mArchive 5 on a 12-edition list
				// keeps the first 5, and mArchive 0 gives an empty list.
				int archiveLimit = -1;
				if(application.mAppConfig!=null && application.mAppConfig.mContent!=null && application.mAppConfig.mContent.mArchive!= -2){
					archiveLimit = application.mAppConfig.mContent.mArchive;
				}
				
				returnList = new ArrayList<EditionStub>();
				
				int count =0;
				for(EditionStub stub : currentList){
					// In a for-each loop count stays below listSize, so only archiveLimit ends the
					// loop early.
					if(count<listSize && (archiveLimit==-1 || count<archiveLimit) ){
						returnList.add(stub);
					}else{
						break;
					}
					

					count++;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// Null when no list exists for the key, or when an exception occurs before the list is
		// created.
		return returnList;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			if(proApplication.mTrackingHandler!=null && editionStub !=null && firstTime){
				proApplication.mTrackingHandler.trackViewEditionArchive(getActivity(), editionStub);
				firstTime = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		try{
			// The cast below expects an Adapter_EditionArchivePro; any other adapter type throws,
			// and the catch then skips detaching it.
			if(recyclerView!=null && recyclerView.getAdapter()!=null){
				((Adapter_EditionArchivePro)recyclerView.getAdapter()).blankAdapter();
				recyclerView.setAdapter(null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	protected String getTranslatedString(int resId){
		// Routes the superclass's string lookups through the application's translations.
		return proApplication.getTranslatedString(resId);
	}
}
