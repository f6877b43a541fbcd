/*
 * Lays out section articles for tablets as rows of mixed templates, built on the news front-page
 * adapter. getItemViewType picks a row template from the position, the screen orientation, whether
 * the device is extra-large and whether a cube advert exists, with an optional cover row first.
 * getLayout maps those numbers to this app's row layouts. onCreateViewHolder builds and styles the
 * holders for types 2 and 12 itself and leaves every other type to the parent. Images follow the
 * same tag-checked load, retry and placeholder path as the phone adapter, and getLastItemViewType
 * supplies the template for the final row.
 */
package com.sollario.mustachetest.adapter.sections;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.images.component.Listeners;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Magazine;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_News_FrontPage;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Panel;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

public class Adapter_MixedSections_NeptuneTablet extends Adapter_SectionContent_News_FrontPage {

    public Adapter_MixedSections_NeptuneTablet(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }

    /**
     * Types 0 and 9 share the triple-article row. Types 4, 8, 10 and any other unlisted type use
     * the parent's layout.
     */
    @Override
    protected int getLayout(int viewType) {
        if (viewType == 0 || viewType == 9) {
            return R.layout.row_section_neptune_triplearticle;
        } else if (viewType == 1) {
            return R.layout.row_section_neptune_triplelinear;
        } else if (viewType == 2) {
            return R.layout.row_section_neptune_doubletext;
        } else if (viewType == 3) {
            return R.layout.row_section_neptune_header;
        } else if (viewType == 5) {
            return R.layout.row_section_neptune_quintuplearticle;
        } else if (viewType == 6) {
            return R.layout.row_section_neptune_cubead;
        } else if (viewType == 7) {
            return R.layout.row_section_neptune_quintuple_cubead;
        } else if (viewType == 11) {
            return R.layout.row_section_neptune_triplearticle_header;
        } else if (viewType == 12) {
            return R.layout.row_section_neptune_single;
        } else {
            return super.getLayout(viewType);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Type 2 is built from the magazine adapter's double-text holder, and type 12 from the
            // panel adapter's single-article holder. The style handler's background, headline and
            // body colours are applied to every article block in the holder. If building fails,
            // the parent creates the holder instead.
            if (viewType == 2) {
                View v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription doubleHolder = new Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription(v, mArticleClickListener, mArticleLongClickListener);
                application.mStyleHandler.applyBackground(doubleHolder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(doubleHolder.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(doubleHolder.mHeadline);
                application.mStyleHandler.applyHeadlineColour(doubleHolder.mHeadline2);
                application.mStyleHandler.applyBodyColour(doubleHolder.mDescription);
                application.mStyleHandler.applyBodyColour(doubleHolder.mDescription2);
                return doubleHolder;
            } else if (viewType == 12) {
                View v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description singleHolder = new Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description(v, mArticleClickListener, mArticleLongClickListener);
                application.mStyleHandler.applyBackground(singleHolder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(singleHolder.mHeadline);
                application.mStyleHandler.applyBodyColour(singleHolder.mDescription);
                return singleHolder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        try {
            int index = position;
            // A cover row takes position 0 as type 10, and every later row is counted from index 0
            // after it.
            if (mCoverWrap != null) {
                if (position == 0) {
                    //Cover
                    return 10;
                }
                index -= 1;
            }
            // A type stored in mViewType for this position overrides the computed pattern; -1
            // means no type is stored.
            int viewType = mViewType.get(position, -1);
            if (viewType != -1) {
                return viewType;
            }
            // Any orientation other than 1 uses the landscape layout
            if (mOrientation != 1) {
                // Landscape alternates two templates. Even indexes get the header triple row (11)
                // on extra-large tablets or type 4 otherwise. Odd indexes get the five-article row
                // with a cube advert (7) when mCubeAd is set, and the plain five-article row (5)
                // otherwise.
                if (index == 0 || index % 2 == 0) {
                    if (application.isXLargeTab) {
                        return 11;
                    }
                    return 4;
                } else if (mCubeAd != null) {
                    return 7;
                } else {
                    return 5;
                }
            } else {
                // Portrait repeats a cycle of four on index % 4: 0 gives the header (3), 1 the
                // triple linear row (1), 2 the triple article row (0) and 3 the double text row
                // (2). On extra-large tablets with mCubeAd set, remainder 3 gives the cube advert
                // row (6) instead. For example, with a cover, position 8 is index 7 with remainder
                // 3, so it is type 6 on such a tablet and type 2 otherwise.
                if (index % 4 == 0) {
                    return 3;
                } else if (mCubeAd != null && index % 4 == 3 && index > 1 && application.isXLargeTab) {
                    return 6;
                } else if (index % 4 == 1) {
                    return 1;
                } else if (index % 4 == 2) {
                    return 0;
                } else if (index % 4 == 3) {
                    return 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    /**
     * Follows the same flow as the phone adapter's loadImage. The address is tagged on the view,
     * and results are applied only while the tag still matches. A failure on any address other
     * than the placeholder file is retried once before the placeholder is shown, and an empty
     * address shows mBlankImage.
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
                                // Unlike the phone adapter, these callbacks require a non-empty
                                // returned address before comparing it with the view's tag rather
                                // than checking the tag for null.
                                if (imageView != null && !TextUtils.isEmpty(url) && imageView.getTag().equals(url)) {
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
                                if (imageView != null && !TextUtils.isEmpty(url) && imageView.getTag().equals(url)) {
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

    /**
     * Maps mod to a view type: 1 gives the single-article row (12), 2 the double text row, 3 the
     * triple linear row and 4 type 4. Any other value also gives 12.
     */
    @Override
    protected int getLastItemViewType(int mod) {
        int viewType = 12;
        switch (mod) {
            case 1:
                viewType = 12;
                break;
            case 2:
                viewType = 2;
                break;
            case 3:
                viewType = 1;
                break;
            case 4:
                viewType = 4;
                break;
        }

        return viewType;
    }
}
