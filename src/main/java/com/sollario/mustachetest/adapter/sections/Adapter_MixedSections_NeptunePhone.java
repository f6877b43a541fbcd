/*
 * Shows section articles in a phone list by reusing the table section adapter, but with its own
 * card layouts for view types 0 to 2. Its loadImage override loads article images through the app
 * image handler and keeps the view visible. On failure it retries once and then falls back to a
 * placeholder. onBindViewHolder runs the parent's binding first and then rewrites the headline
 * with mTypeface, and onViewRecycled cancels any image load still pending on a recycled article
 * view.
 */
package com.sollario.mustachetest.adapter.sections;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.images.component.Listeners;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Table;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

public class Adapter_MixedSections_NeptunePhone extends Adapter_SectionContent_Table {

    public Adapter_MixedSections_NeptunePhone(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }

    /**
     * Type 0 is the header card, 1 the standard card and 2 the advert card; any other type keeps
     * the parent's layout.
     */
    @Override
    protected int getLayout(int viewType) {
        if (viewType == 0) {
            return R.layout.card_article_neptune_header;
        } else if (viewType == 1) {
            return R.layout.card_article_neptune_standard;
        } else if (viewType == 2) {
            return R.layout.card_article_neptune_advert;
        } else {
            return super.getLayout(viewType);
        }
    }

    /**
     * The image address is stored as the view's tag before loading. Each callback compares that
     * tag with the returned address, so a result that arrives after the view was rebound to
     * another article is ignored.
     */
    @Override
    protected void loadImage(final ImageView imageView, String image) {
        try {
            if (imageView != null) {
                if (!TextUtils.isEmpty(image)) {
                    imageView.setTag(image);
                    MustacheApplication.mImageHandler.loadImage(imageView, image, false, new Listeners.Listener_ImageLoader() {
                        @Override
                        public void complete(String url) {
                            try {
                                if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(url)) {
                                    if (imageView.getVisibility() != View.VISIBLE) {
                                        imageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(String url) {
                            try {
                                if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(url)) {
                                    // If the failed address is not the placeholder file, the same
                                    // address is requested once more through the shared image
                                    // handler, and only a second failure shows the placeholder
                                    // drawable. When the placeholder file itself failed, the
                                    // drawable is set at once, so no further request is made.
                                    if (!("file://" + InfinityProApplication.mImageHandler.mPlaceHolderPath).equalsIgnoreCase(url)) {
                                        InfinityProApplication.mImageHandler.loadImage(imageView, url, false, new Listeners.Listener_ImageLoader() {
                                            @Override
                                            public void complete(String thumbnail_url) {
                                                if (imageView.getVisibility() != View.VISIBLE) {
                                                    imageView.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            @Override
                                            public void failed(String url) {
                                                imageView.setImageResource(R.drawable.placeholder);
                                                if (imageView.getVisibility() != View.VISIBLE) {
                                                    imageView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }, null);
                                    } else {
                                        imageView.setImageResource(R.drawable.placeholder);
                                        if (imageView.getVisibility() != View.VISIBLE) {
                                            imageView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
                } else {
                    // With no image address the view shows mBlankImage and is still made visible
                    // rather than left hidden.
                    imageView.setImageDrawable(mBlankImage);
                    if (imageView.getVisibility() != View.VISIBLE) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The parent binds the row first, so the headline set below replaces the parent's headline
        // text with mTypeface applied.
        super.onBindViewHolder(holder, position);
        try {
            if (holder instanceof ArticleHolder) {
                // Articles are looked up by the raw adapter position.
                Article article = mArticles.get(position);
                ArticleHolder articleHolder = ((ArticleHolder) holder);
                loadText(articleHolder.titleTextView, article.Headline, mTypeface, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling here stops a slow image from landing on a view that has already been reused for
     * another row.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof ArticleHolder) {
                ArticleHolder articleHolder = ((ArticleHolder) holder);
                if (articleHolder.imageView != null) {
                    MustacheApplication.mImageHandler.cancelLoading(articleHolder.imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
