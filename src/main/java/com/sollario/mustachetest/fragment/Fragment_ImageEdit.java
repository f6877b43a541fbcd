/*
 * onCreateView binds the image and the rotate button, whose taps keep the angle in mRotation and
 * apply it to the view. onActivityCreated then reads the Image argument and loads its mUrl into
 * the ImageView through the application's image handler.
 */
package com.sollario.mustachetest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.Image;

/**
 * Shows the image handed over in "imageEditUrl" with a button that turns it by a quarter each
 * tap.
 */
public class Fragment_ImageEdit extends Fragment_MustacheBasic
{
    public static final String ARGS_IMAGE = "imageEditUrl";

    protected ImageView mImageView;
    protected Button mRotateButton;
    protected float mRotation = 0;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_imageedit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mImageView = (ImageView) view.findViewById(R.id.imageEdit_image);
        mRotateButton = (Button) view.findViewById(R.id.imageEdit_rotateButton);
        mRotateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cycles through 0, 90, 180, 270 and back to 0, so the value never goes past 270.
                mRotation = (mRotation + 90) % 360;
                mImageView.setRotation(mRotation);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try
        {
            // The argument must be an Image; any other serializable type throws
            // ClassCastException, which the catch below swallows, leaving the view empty.
            Image image = getArguments() != null ? (Image) getArguments().getSerializable(ARGS_IMAGE) : null;
            if(image != null && image.mUrl != null)
                MustacheApplication.mImageHandler.loadBitmap(image.mUrl, mImageView);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
