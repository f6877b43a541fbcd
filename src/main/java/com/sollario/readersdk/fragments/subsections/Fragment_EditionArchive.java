/*
 * Shows the stored editions of one publication as a grid and returns the one the user taps to the
 * calling activity. Once the activity exists, arguments give the publication and edition GUIDs;
 * setupViews then builds the click listener, sizes the grid for the current orientation and fills
 * an ArchiveAdapter with the stubs that ReaderManager holds for that publication. A tap finishes
 * the activity with RESULT_OK and the chosen stub, and orientation changes rebuild only the grid's
 * layout manager.
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.utilities.DeviceUtils;

import java.util.ArrayList;

public class Fragment_EditionArchive extends Fragment_Basic
{
    public String publicationGuid;
    public String editionGuid;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    protected ArchiveAdapter mAdapter;
    protected View.OnClickListener itemClickListener;

    @Override
    protected int getLayout() { return R.layout.fragment_reader_archive; }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        }
        catch(Exception e){e.printStackTrace();}
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try
        {
            Bundle bundle = getArguments();
            if (bundle != null) {
                publicationGuid = bundle.getString("PUBLICATIONGUID", null);
                editionGuid = bundle.getString("eGuid", null);
            }
            // Views are set up only while the activity is not finishing, so no adapter is built
            // for a screen on its way out.
            if (!getActivity().isFinishing()) {
                setupViews();
            }
        }
        catch(Exception e){e.printStackTrace();}
    }

    protected void setupViews()
    {
        try
        {
            // The listener must exist before the adapter is built, since it is copied into the
            // adapter's field below.
            setItemClickListener();
            setGVOrientation(getResources().getConfiguration());
            mAdapter = getArchiveAdapter();
            // getStubs returns null when no stubs are stored for the publication or the lookup
            // throws; the adapter receives that null as is.
            mAdapter.editionStubs = getStubs();
            mAdapter.itemClickListener = itemClickListener;
            recyclerView.setAdapter(mAdapter);
        }
        catch(Exception e){e.printStackTrace();}
    }

    protected void setItemClickListener()
    {
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each item view's tag carries its EditionStub; a view without a tag does
                    // nothing, and a tag of another type is swallowed by the catch.
                    EditionStub editionStub = (EditionStub) v.getTag();
                    if (editionStub != null) {
                        Intent result = new Intent();
                        result.putExtra("edition", (Parcelable) editionStub);
                        getActivity().setResult(Activity.RESULT_OK, result);
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    protected ArchiveAdapter getArchiveAdapter() {
        return new ArchiveAdapter();
    }

    protected ArrayList<EditionStub> getStubs()
    {
        try
        {
            // With no publication argument, the publication GUID from the app's string resources
            // is used instead.
            if (TextUtils.isEmpty(publicationGuid)) {
                return ReaderManager.mEditionStubs.get(getString(R.string.publicationGuid));
            }
            else {
                return ReaderManager.mEditionStubs.get(publicationGuid);
            }
        }
        catch(Exception e){e.printStackTrace();}
        return null;
    }
	
	private void setGVOrientation(Configuration newConfig)
    {
		try
		{
            boolean isXLargeTablet = DeviceUtils.isXLargeTablet(getActivity());
            boolean isPhone = ReaderManager.mIsPhone;
            boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

            int numOfColumns;
            // Columns by device and orientation: portrait gives 4 on extra-large tablets, 2 on
            // phones and 3 otherwise; landscape gives 6, 3 and 4. For example a phone turned to
            // landscape shows 3 columns. The extra-large check comes before the phone flag, so it
            // wins when both hold.
            if (portrait)
            {
                if(isXLargeTablet) { numOfColumns = 4; }
                else
				{
					if(isPhone){numOfColumns = 2;}
					else { numOfColumns = 3; }
				}

			}
			else
			{
				if(isXLargeTablet){ numOfColumns = 6; }
                else
				{
					if(isPhone){numOfColumns = 3;}
					else { numOfColumns = 4; }
				}
			}

            layoutManager = new GridLayoutManager(getActivity(), numOfColumns);
            recyclerView.setLayoutManager(layoutManager);
		}
		catch(Exception e){e.printStackTrace();}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        try
        {
            // recyclerView is null until onCreateView has run, so the grid is resized only once a
            // view exists.
            if(recyclerView!=null)
            {
                setGVOrientation(newConfig);
            }
        }
        catch(Exception e){e.printStackTrace();}
    }
}
