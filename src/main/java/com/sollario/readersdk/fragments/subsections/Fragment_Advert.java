/*
 * Shows one advert page inside the reader and opens its click-through link. The AdvertReaderPage
 * is set from outside or restored from saved state, then loadAdvert hides the spinner and picks
 * the landscape or portrait image for the current orientation. An image path starting with "/" is
 * decoded here from local storage at a size fitted to the image view; any other value is handed to
 * ImageHandler after being set as the view's tag. Image clicks go to userClickedAdvert, which
 * starts an ACTION_VIEW intent when the advert has a non-empty click URI.
 */
package com.sollario.readersdk.fragments.subsections;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.sollario.images.ImageHandler;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.objects.AdvertReaderPage;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.VolleyImageView;
import com.sollario.utilities.Consts;

import java.io.File;

public class Fragment_Advert extends Fragment_Basic
{
    protected static final String ARGS_ADVERT = "advert";

    protected ProgressBar mLoadingSpinner;
	protected VolleyImageView mImageView;
    public AdvertReaderPage advertReaderPage;

	protected View.OnClickListener mImageClickListener;

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stored as Serializable under ARGS_ADVERT so onActivityCreated can restore the page after
        // recreation.
        outState.putSerializable(ARGS_ADVERT, advertReaderPage);
        super.onSaveInstanceState(outState);
    }

	@Override
    protected int getLayout() { return R.layout.fragment_reader_advert; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            mLoadingSpinner = (ProgressBar) view.findViewById(R.id.readerAdvert_loadingSpinner);
            mImageView = (VolleyImageView) view.findViewById(R.id.readerAdvert_imageView);

            mImageClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View clickedView) 
				{
					try
					{
						userClickedAdvert();
					}
					catch(Exception e){e.printStackTrace();}					
				}
			};
            mImageView.setOnClickListener(mImageClickListener);
        }
        catch(Exception e){e.printStackTrace();}
		return view;
    }
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		try
		{
            // A saved page replaces any page set before attach; with no saved state the page set
            // from outside stays.
            if(savedInstanceState!=null && savedInstanceState.containsKey(ARGS_ADVERT))
                advertReaderPage = (AdvertReaderPage) savedInstanceState.getSerializable(ARGS_ADVERT);
			loadAdvert();
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	protected void loadAdvert()
	{
		try
		{
			if(isAdded())
            {
                // The spinner is hidden before loading starts, whichever source is chosen and
                // whether or not the image later loads.
                hideLoadingSpinner();

                if (advertReaderPage != null) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        // A leading slash marks an absolute local file path; anything else goes to
                        // ImageHandler unchanged.
                        if (advertReaderPage.readerAdvert.imageLandscape.startsWith("/")) {
                            loadAdvertFromFile(advertReaderPage.readerAdvert.imageLandscape);
                        }
                        else {
                            mImageView.setTag(advertReaderPage.readerAdvert.imageLandscape);
                            ImageHandler.getInstance().loadImage(mImageView, advertReaderPage.readerAdvert.imageLandscape);
                        }
                    }
                    else {
                        if (advertReaderPage.readerAdvert.imagePortrait.startsWith("/")) {
                            loadAdvertFromFile(advertReaderPage.readerAdvert.imagePortrait);
                        }
                        else {
                            mImageView.setTag(advertReaderPage.readerAdvert.imagePortrait);
                            ImageHandler.getInstance().loadImage(mImageView, advertReaderPage.readerAdvert.imagePortrait);
                        }
                    }
                }
				else if(Consts.isDebug) Log.e("Robin", "Advert is null");
			}
		}
		catch(Exception e){e.printStackTrace();}
	}

    protected void loadAdvertFromFile(final String filePath)
    {
        try
        {
            File file = new File(filePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions into options without allocating
            // pixels, so the sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;

            if(Consts.isDebug) Log.w("Robin", "attempting to decode file: " + file.getAbsolutePath());
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            // The target is the view's current width and height; a sample size of 2 keeps every
            // second pixel in each direction, so a 2000x1000 image decodes to 1000x500.
            int sampleSize = StaticUtils.calculateInSampleSize(options, mImageView.getWidth(), mImageView.getHeight());

            if(Consts.isDebug) Log.w("Robin", "SampleSize: " + sampleSize);

            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            // The second pass decodes the pixels at the chosen sample size; decodeFile returns
            // null for a missing or undecodable file, which leaves the view unchanged.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if(bitmap!=null)
            {
                if(Consts.isDebug) Log.w("Robin", "Bitmap not null, setting");
                mImageView.setLocalImageBitmap(bitmap);
            }
            else
            {
                if(Consts.isDebug) Log.e("Robin", "Bitmap was null, d'oh");
            }
        }
        catch (OutOfMemoryError E){E.printStackTrace();}
        catch (Exception e){e.printStackTrace();}
    }

	protected void userClickedAdvert()
	{
		try
		{
			if(advertReaderPage!=null) {
				ReaderAdvert readerAdvert = advertReaderPage.readerAdvert;
				// No intent is started when the page, its advert or the click URI is missing or
				// empty.
				if(readerAdvert!=null && !TextUtils.isEmpty(readerAdvert.userClickUri)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(readerAdvert.userClickUri));
					startActivity(browserIntent);
				}
			}
		}
		catch(Exception e){e.printStackTrace();}
	}

    protected void hideLoadingSpinner()
    {
        try
        {
            if(mLoadingSpinner!=null && mLoadingSpinner.getVisibility()!=View.GONE)
            {
                // Off the main thread the change is posted to the spinner's own view queue, which
                // runs on the main thread.
                if(Looper.getMainLooper().equals(Looper.myLooper()))
                    mLoadingSpinner.setVisibility(View.GONE);
                else
                {
                    mLoadingSpinner.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                mLoadingSpinner.setVisibility(View.GONE);
                            }
                            catch(Exception e){e.printStackTrace();}
                        }
                    });
                }
            }
        }
        catch(Exception e){e.printStackTrace();}
    }
}
