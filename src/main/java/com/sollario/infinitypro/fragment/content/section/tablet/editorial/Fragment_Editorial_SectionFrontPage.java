/*
 * Shows the first article of the section's article list in a single card on a tablet front page.
 * onCreateView lets the parent build the view, pads the content down by the tab height and caches
 * the card's headline, image and section views. onActivityCreated, which Android calls after
 * onCreateView, then reads the headline typeface and fills the card, so the cached views already
 * exist when loadArticles runs. Every step catches and prints exceptions, so a missing view or
 * article leaves the card as inflated instead of ending the fragment.
 */
package com.sollario.infinitypro.fragment.content.section.tablet.editorial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.fragment.content.section.Fragment_Section;
import com.sollario.infinitypro.object.Article;

public class Fragment_Editorial_SectionFrontPage extends Fragment_Section {

    /**
     * Root view of the card, which also gets the shown Article as its tag and the click and
     * long-click listeners.
     */
    protected View mArticle1;
    protected TextView mHeadline1;
    protected ImageView mImage1;
    protected TextView mSection1;
    /**
     * Stays null until loadTypefaceFromConfig runs; while null, the headline and section keep the
     * layout's typeface.
     */
    protected Typeface mHeadlineTypeface;

    @Override
    protected int getLayout(){
        return R.layout.fragment_section_editorial_sectionfrontpage;
    }

    @Override
    public void forceUpdate() {
    }

    @Override
    public void cancelLoading(boolean pIsForced) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        try{
            // If editorial_content is absent, setupPadding catches the resulting exception itself,
            // so the card lookups below still run.
            setupPadding(v.findViewById(R.id.editorial_content));

            //Article 1
            mArticle1 = v.findViewById(R.id.card_article_one);
            // Lookups are scoped to the card, so these ids resolve inside it; if the card is
            // missing, the exception is caught and all three fields stay null.
            mHeadline1 = (TextView) mArticle1.findViewById(R.id.article_headline);
            mImage1 = (ImageView) mArticle1.findViewById(R.id.article_image);
            mSection1 = (TextView) mArticle1.findViewById(R.id.article_section);

        }catch (Exception e){
            e.printStackTrace();
        }

        return v;
    }

    protected void setupPadding(View pMainContent) {
        try{
            // Also zeroes the left, right and bottom padding, replacing whatever the layout set.
            pMainContent.setPadding(0, mTabHeight, 0, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // Must run before loadArticles, which applies mHeadlineTypeface only when it is
            // non-null.
            loadTypefaceFromConfig();
            loadArticles();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void loadArticles(){
        try{
            // Only index 0 is used; a null or empty list leaves the card untouched.
            if (mArticles != null && mArticles.size() > 0) {
                //Article 1
                Article article1 = mArticles.get(0);
                if (article1 != null) {
                    if (mArticle1 != null) {
                        application.mStyleHandler.applyBackground(mArticle1, false, false, true);
                    }
                    mHeadline1.setText(article1.Headline);
                    mSection1.setText(article1.Section);

                    // The same typeface is used for both the headline and the section label.
                    if (mHeadlineTypeface != null) {
                        mHeadline1.setTypeface(mHeadlineTypeface);
                        mSection1.setTypeface(mHeadlineTypeface);
                    }

                    InfinityProApplication.mImageHandler.cancelLoading(mImage1);
                    mImage1.setTag(article1.Image);
                    InfinityProApplication.mImageHandler.loadImage(mImage1, article1.Image, null);

                    // The tag is set before the listeners are attached, so it is already in place
                    // when a click arrives.
                    mArticle1.setTag(article1);
                    mArticle1.setOnClickListener(mArticleClickListener);
                    mArticle1.setOnLongClickListener(mArticleLongClickListener);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    protected void loadTypefaceFromConfig(){
        try{
            // Read once per activity creation, so a later change in the style handler is not seen
            // until this runs again.
            mHeadlineTypeface = application.mStyleHandler.mHeadlineTypeface;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
