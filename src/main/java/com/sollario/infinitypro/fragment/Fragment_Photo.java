/*
 * Shows one Multimedia item's picture in an ImageView. onCreateView finds the view,
 * onActivityCreated takes mMedia from any saved state and loads its url through the shared image
 * handler, and onSaveInstanceState writes mMedia back under ARGS_PHOTO so the picture survives
 * recreation.
 */
package com.sollario.infinitypro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Multimedia;

public class Fragment_Photo extends Fragment_Basic{

    /**
     * Public so a caller can set it before onActivityCreated; if it is still null then, no image
     * is loaded.
     */
    public Multimedia mMedia;
    protected ImageView mImage;

    protected static final String ARGS_PHOTO = "photo";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        try
        {
            //Assign the Image
            mImage = layout.findViewById(R.id.photo_image);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Restore the saved media
            if (savedInstanceState != null) {
                // When a saved bundle exists, its value replaces any media already assigned, and
                // becomes null if the key is missing.
                mMedia = savedInstanceState.getParcelable(ARGS_PHOTO);
            }

            if(mMedia != null)
            {
                //Cancel loading
                InfinityProApplication.mImageHandler.cancelLoading(mImage);
                //Tag the image view with the media url
                mImage.setTag(mMedia.url);
                //Loads the cached bitmap for the image
                InfinityProApplication.mImageHandler.loadImage(mImage, mMedia.url, null);
            }
        }
        catch (Exception ex)
        {
            // Any failure here, such as mImage being null because the layout has no photo_image
            // view, is only printed.
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putParcelable(ARGS_PHOTO, mMedia);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayout() {return  R.layout.fragment_photo; }
}
