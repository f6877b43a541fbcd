/*
 * Lists supplement editions: the first stub of each configured publication other than the current
 * one. When the config has no publications it falls back to the archive list. It reuses the
 * archive fragment's flow, but also tracks a supplements view with the edition and page number
 * taken from its arguments. A fromMenu argument makes a row click pass the payment check and then
 * open the edition in Activity_Reader; otherwise clicks behave as in the archive fragment.
 */
package com.sollario.infinitypro.fragment.reader.subsections;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.activity.Activity_Reader;
import com.sollario.infinitypro.adapter.reader.Adapter_EditionSupplements;
import com.sollario.infinitypro.object.config.AppConfig_Content;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.component.Listeners;

import java.util.ArrayList;
import java.util.HashMap;

public class Fragment_EditionSupplements extends Fragment_EditionArchivePro{

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The superclass resolves the inherited editionStub, and its onResume still tracks an
		// archive view; this method adds a separate supplements tracking call.
		super.onActivityCreated(savedInstanceState);
		
		try{
			Bundle bundle = getArguments();
			// This local variable shadows the inherited field. It is read from the EDITIONGUID
			// argument, which holds a parcelable stub rather than a guid string, and tracking
			// receives null when the argument is absent.
			EditionStub editionStub = null;
			String pageNumber = null;
			
			if(bundle!=null){
				if(bundle.containsKey("EDITIONGUID")){
					editionStub = (EditionStub) bundle.getParcelable("EDITIONGUID");
				}
					
				if(bundle.containsKey("PAGENUMBER")){
					pageNumber = bundle.getString("PAGENUMBER", null);
				}
			}
			
			InfinityProApplication application = InfinityProApplication.getInstance();
			if(application.mTrackingHandler!=null){
				application.mTrackingHandler.trackViewEditionSupplements(getActivity(), editionStub, pageNumber);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setItemClickListener() {
		Bundle bundle = getArguments();
		// Only the presence of the fromMenu key matters, not its value.
		if(bundle!=null && bundle.containsKey("fromMenu")){
			itemClickListener =  new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	        			try{
	        				if(isAdded() && getActivity()!=null && view!=null && view.getTag()!=null) {
	        					final InfinityProApplication application = InfinityProApplication.getInstance();
	        					final EditionStub clickedStub = (EditionStub)view.getTag();
	        					if(clickedStub!=null){
	        						application.checkPaymentsMethod(getActivity(), clickedStub, -2, new Listeners.Listener_PaymentResponse() {
	        							@Override
	        							public void onSuccess(Object object, int selectedPosition, PS_PurchaseReceipt receipt) {
	        								try{
	        									if(isAdded() && getActivity()!=null){
	        										// The reader activity is started on top rather than
	        										// returning a result, so this screen stays on the
	        										// back stack.
	        										onEditionClicked((EditionStub)object);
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
		}else{
			super.setItemClickListener();
		}
		
	}

	protected void onEditionClicked(EditionStub clickedStub) {
		try{
			Intent intent = new Intent(getActivity(), Activity_Reader.class);
			intent.putExtra("edition", (Parcelable) clickedStub);
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected ArrayList<EditionStub> getStubs() {
		try{
			InfinityProApplication application = InfinityProApplication.getInstance();
			if(application!=null && application.mAppConfig!=null){
				AppConfig_Content content = application.mAppConfig.mContent;
				// The configured publications drive the list; a missing or empty publication list
				// falls through to the archive stubs.
				if(content!=null && content.mPublications!=null && content.mPublications.size()>0){
					ArrayList<AppConfig_Publication> pubList = content.mPublications;
					
					ArrayList<EditionStub> returnList = new ArrayList<EditionStub>();
					
					HashMap<String, ArrayList<EditionStub>> editionStubs = ReaderManager.mEditionStubs;
					
					String currentPub = application.getPublicationGuid();
					
					for(AppConfig_Publication pub : pubList){
						// The current publication is skipped by a case-insensitive guid match, and
						// publications with no loaded stubs are left out. For example,
						// publications A, B and C with B current and stubs loaded only for A and B
						// give just A's first stub.
						if(!pub.mPublicationGuid.equalsIgnoreCase(currentPub)){
							ArrayList<EditionStub> tempStubs = editionStubs.get(pub.mPublicationGuid);
							
							if(tempStubs!=null && tempStubs.size()>0){
								returnList.add(tempStubs.get(0));
							}
						}
					}	
					
					returnList.trimToSize();
					
					return returnList;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Reached when the config is missing or an exception occurs, so the archive fragment's
		// capped list is shown instead.
		return super.getStubs();
	}

	@Override
	protected ArchiveAdapter getArchiveAdapter() {
		// Unlike the archive adapter, this one is given only the typeface: no application, tint or
		// button listener.
		Adapter_EditionSupplements supplementsAdapter = new Adapter_EditionSupplements();
		
		try{
			InfinityProApplication application = InfinityProApplication.getInstance();
			supplementsAdapter.mTypeface = application.mStyleHandler.mAppTypeface;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return supplementsAdapter;
	}
}
