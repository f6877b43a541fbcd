/*
 * onCreateView finds the ViewPager. onActivityCreated unpacks the Article from a nested bundle,
 * copies its galleries into mImages and sets an adapter that makes one ImageView per position and
 * loads its url through the application's image handler. The adapter reads mImages directly, so
 * that list is the state all pages share.
 */
package com.sollario.mustachetest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Multimedia;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

import java.util.ArrayList;

/**
 * An article's photo gallery (argument bundle "galleryArticleObj"), one swipeable page per image.
 */
public class Fragment_ImageGallery extends Fragment_MustacheBasic
{
    public static final String ARGS_GALLERY_ARTICLE = "galleryArticleObj";

    protected ViewPager mViewPager;
    protected ArrayList<Multimedia> mImages = new ArrayList<>();

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_imagegallery;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.gallery_viewPager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try
        {
            Bundle args = getArguments();
            // The gallery key is used twice: the arguments hold a Bundle under it, and that Bundle
            // holds the Article under the same key; if either level is missing, article is null
            // and the pager stays empty.
            Bundle galleryBundle = args != null ? args.getBundle(ARGS_GALLERY_ARTICLE) : null;
            Article article = galleryBundle != null ? (Article) galleryBundle.getSerializable(ARGS_GALLERY_ARTICLE) : null;
            // Cleared first so that a second onActivityCreated does not append the gallery again.
            mImages.clear();
            if(article != null && article.galleries != null)
                mImages.addAll(article.galleries);

            mViewPager.setAdapter(new PagerAdapter()
            {
                @Override
                public int getCount()
                {
                    // Zero when there is no article or gallery, which leaves an empty pager.
                    return mImages.size();
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
                {
                    // Each page's key object is the ImageView that instantiateItem returns, so an
                    // identity check matches page to view.
                    return view == object;
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position)
                {
                    ImageView image = new ImageView(container.getContext());
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // The view has to be added to the container here, because the pager does not
                    // add the returned object itself.
                    container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    MustacheApplication.mImageHandler.loadBitmap(mImages.get(position).url, image);
                    return image;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
                {
                    // Removes the same ImageView that instantiateItem added, once the page falls
                    // outside the range the pager keeps.
                    container.removeView((View) object);
                }
            });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
