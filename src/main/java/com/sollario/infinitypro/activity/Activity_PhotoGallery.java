/*
 * Gathers image URLs from a stored article into mImages, then shows them in a ViewPager whose
 * pages are plain ImageViews. The list is filled before the adapter is set, so the page count is
 * already final when the pager first asks. Each page builds its ImageView on demand, hands the URL
 * to the app's image handler, and is removed from the container when the pager drops it.
 */
package com.sollario.infinitypro.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Multimedia;

import java.util.ArrayList;

/**
 * Swipes through an article's gallery images, the main image when it has none. The article comes
 * from DataHandler under the key held in the extra bundle "selectedArticle".
 */
public class Activity_PhotoGallery extends Activity_BasicTitleToolbar {

	protected ViewPager mViewPager;
	protected final ArrayList<String> mImages = new ArrayList<String>();

	@Override
	protected int getLayout() {
		return R.layout.activity_photogallery;
	}

	@Override
	protected void setupComponents() {
		super.setupComponents();
		try {
			Bundle bundle = getIntent().getBundleExtra("selectedArticle");
			// The extra bundle and the key inside it share the name "selectedArticle"; the string
			// under it is the DataHandler key. A missing bundle or a non-Article result leaves
			// mImages empty, giving a pager with zero pages.
			Object obj = bundle != null ? DataHandler.getInstance().retrieve(bundle.getString("selectedArticle")) : null;
			if (obj instanceof Article) {
				Article article = (Article) obj;
				if (mTitle != null) {
					mTitle.setText(article.Headline);
				}
				if (article.galleries != null) {
					for (Multimedia media : article.galleries) {
						// Gallery entries with no URL are skipped.
						if (media.url != null) {
							mImages.add(media.url);
						}
					}
				}
				// The main image is used only when no gallery URL was found; for example, two
				// gallery URLs give two pages, and the main image is left out.
				if (mImages.isEmpty() && article.Image != null) {
					mImages.add(article.Image);
				}
			}
			mViewPager = (ViewPager) findViewById(R.id.photoGallery_viewPager);
			mViewPager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return mImages.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					// Each page's key object is its ImageView itself, so the comparison is
					// identity.
					return view == object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					ImageView imageView = new ImageView(container.getContext());
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					// No cached bytes are passed, so the handler works from the URL alone.
					InfinityProApplication.mImageHandler.loadImage(imageView, mImages.get(position), (byte[]) null);
					return imageView;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
