/*
 * Fills a tablet front page with up to eight article cards, extending the section front page it
 * inherits from. onCreateView binds the views of cards two to five, and obtainLandscapeArticles
 * binds cards six to eight when the layout has them. loadArticles then posts one runnable that
 * fills each bound card from the matching index of mArticles, and it trims summaries through
 * addTextViewObserver. loadTypefaceFromConfig must run before loadArticles so the body typeface is
 * known when text is set. On a configuration change the whole view is rebuilt and the same steps
 * run again.
 */
package com.sollario.infinitypro.fragment.content.section.tablet.editorial;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;

public class Fragment_Editorial_FrontPage extends Fragment_Editorial_SectionFrontPage {

    /**
     * Views of the second card. They are found inside mArticle2, so they stay unset if that card
     * is missing from the layout.
     */
    protected TextView mHeadline2;
    protected TextView mSection2;
    protected TextView mDescription2;
    protected ImageView mImage2;
    protected View mArticle2;

    /**
     * Views of the third card, bound the same way as the second.
     */
    protected TextView mHeadline3;
    protected TextView mSection3;
    protected TextView mDescription3;
    protected ImageView mImage3;
    protected View mArticle3;

    /**
     * Views of the fourth card, which has no image view.
     */
    protected TextView mHeadline4;
    protected TextView mSection4;
    protected TextView mDescription4;
    protected View mArticle4;

    /**
     * Views of the fifth card, which has no section label.
     */
    protected TextView mHeadline5;
    protected TextView mDescription5;
    protected ImageView mImage5;
    protected View mArticle5;

    /**
     * Summary view of the first card, found inside mArticle1, which the superclass's onCreateView
     * must set before this class reads it.
     */
    protected TextView mDescription1;

    /**
     * Set once setupPadding has padded a view and never cleared, so padding is applied at most
     * once per fragment instance, even across a rebuild in onConfigurationChanged.
     */
    protected boolean paddingSet = false;

    /**
     * Null until loadTypefaceFromConfig runs. While it is null, summaries keep the typeface
     * already on their view.
     */
    protected Typeface mBodyTypeface;

    /**
     * Cards six to eight, present only in layouts that declare them. Their headline fields refer
     * to the card views themselves.
     */
    protected TextView mHeadline6;
    protected TextView mHeadline7;
    protected TextView mHeadline8;
    protected View mArticle6;

    protected ImageView mImage6;

    protected View mArticle7;
    protected View mArticle8;

    /**
     * Lets the superclass inflate and bind the first card, then binds the other cards by id within
     * each card's own subtree. Each card reuses the same child ids, so every lookup must run on
     * its card view, not on the root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // If any card from two to five is missing, the call on the null card throws and lands in
        // the catch. The fields after that point stay as they were, obtainLandscapeArticles is
        // skipped, and the view is still returned.
        try {

                mDescription1 = (TextView)mArticle1.findViewById(R.id.article_description);

                mArticle2 = view.findViewById(R.id.card_article_two);
                mHeadline2 = (TextView) mArticle2.findViewById(R.id.article_headline);
                mDescription2 = (TextView) mArticle2.findViewById(R.id.article_description);
                mImage2 = (ImageView) mArticle2.findViewById(R.id.article_image);
                mSection2 = (TextView) mArticle2.findViewById(R.id.article_section);

                mArticle3 = view.findViewById(R.id.card_article_three);
                mHeadline3 = (TextView) mArticle3.findViewById(R.id.article_headline);
                mDescription3 = (TextView) mArticle3.findViewById(R.id.article_description);
                mImage3 = (ImageView) mArticle3.findViewById(R.id.article_image);
                mSection3 = (TextView) mArticle3.findViewById(R.id.article_section);

                mArticle4 = view.findViewById(R.id.card_article_four);
                mHeadline4 = (TextView) mArticle4.findViewById(R.id.article_headline);
                mDescription4 = (TextView) mArticle4.findViewById(R.id.article_description);
                mSection4 = (TextView) mArticle4.findViewById(R.id.article_section);

                mArticle5 = view.findViewById(R.id.card_article_five);
                mHeadline5 = (TextView) mArticle5.findViewById(R.id.article_headline);
                mDescription5 = (TextView) mArticle5.findViewById(R.id.article_description);
                mImage5 = (ImageView) mArticle5.findViewById(R.id.article_image);

                obtainLandscapeArticles(view);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Each of cards six to eight is optional. A null lookup just skips that card, so a layout
     * without them leaves these fields null, and loadArticles then ignores articles beyond the
     * fifth.
     */
    protected void obtainLandscapeArticles(View view){

        try {

            mArticle6 = view.findViewById(R.id.card_article_six);
            if (mArticle6 != null) {

                // The card view itself is cast to TextView, so the layout must declare it as one.
                // A ClassCastException here is caught, and cards seven and eight are then left
                // unbound.
                mHeadline6 = (TextView) mArticle6;
                // The image is looked up inside the card view, so mImage6 is null unless that view
                // matches the id; loadArticles checks for that before loading.
                mImage6 = (ImageView) mArticle6.findViewById(R.id.article_image);

            }

            mArticle7 = view.findViewById(R.id.card_article_seven);
            if (mArticle7 != null) {

                mHeadline7 = (TextView) mArticle7;

            }

            mArticle8 = view.findViewById(R.id.card_article_eight);
            if (mArticle8 != null) {

                mHeadline8 = (TextView) mArticle8;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pads the given view on all sides with the screen padding and adds mTabHeight to the top so
     * content starts below the tab bar. For example, with 16 px padding and a 48 px tab height,
     * the top padding is 64 px and the others are 16 px.
     */
    @Override
    protected void setupPadding(View view) {

        try {
            if (!paddingSet) {

                int padding = getResources().getDimensionPixelSize(R.dimen.screen_padding);
                view.setPadding(padding, padding + mTabHeight, padding, padding);
                paddingSet = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the superclass load first, then fills cards one to eight from mArticles by index. Card
     * n is filled only when the list holds more than n − 1 articles, and the article and card view
     * are both non-null.
     */
    @Override
    protected void loadArticles() {

        super.loadArticles();

        try {

            if (mArticles != null) {

                final int articleCount = mArticles.size();
                if (articleCount > 0) {

                    // Posting to the view's queue defers the binding until the current pass ends.
                    // The count is captured now, but the list is read again when the runnable
                    // runs.
                    getView().post(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // For the first card, only colours and the summary are set here. A
                                // null article at index 0 skips this part but not the later cards.
                                final Article article1 = mArticles.get(0);
                                if (article1 != null) {

                                    application.mStyleHandler.applyHeadlineColour(mHeadline1);
                                    mSection1.setTextColor(application.mStyleHandler.getTintColour());

                                    if (mDescription1 != null) {
                                        mDescription1.setText(article1.Summary);
                                        if (mBodyTypeface != null) {
                                            mDescription1.setTypeface(mBodyTypeface);
                                        }

                                        // The observer is added after the summary text is set,
                                        // because it trims whatever text the view holds at layout
                                        // time.
                                        addTextViewObserver(mDescription1);
                                        application.mStyleHandler.applyBodyColour(mDescription1);
                                    }

                                }

                                // Each later card sits inside the count check of the one before
                                // it. A null article or missing card skips only that card, but any
                                // exception thrown in the runnable stops all the cards after it.
                                if (articleCount > 1) {
                                    final Article article2 = mArticles.get(1);
                                    if (article2 != null && mArticle2 != null) {

                                        application.mStyleHandler.applyBackground(mArticle2, false, false);
                                        mArticle2.setOnLongClickListener(mArticleLongClickListener);
                                        // The article is stored as the card's tag, and the same
                                        // click and long-click listeners are set on every card, so
                                        // those listeners can tell which article was chosen.
                                        mArticle2.setTag(article2);
                                        mArticle2.setOnClickListener(mArticleClickListener);
                                        application.mStyleHandler.applyHeadlineColour(mHeadline2);
                                        mHeadline2.setText(article2.Headline);
                                        if (mHeadlineTypeface != null) {
                                            mHeadline2.setTypeface(mHeadlineTypeface);
                                        }

                                        if (mDescription2 != null) {
                                            mDescription2.setText(article2.Summary);
                                            if (mBodyTypeface != null) {
                                                mDescription2.setTypeface(mBodyTypeface);
                                            }
                                            application.mStyleHandler.applyBodyColour(mDescription2);

                                            addTextViewObserver(mDescription2);
                                        }
                                        if (mImage2 != null) {
                                            // Cancels any pending load on this reused image view
                                            // before it is tagged with the new image, so an
                                            // earlier request cannot finish after the new one and
                                            // show the wrong picture.
                                            InfinityProApplication.mImageHandler.cancelLoading(mImage2);
                                            mImage2.setTag(article2.Image);
                                            InfinityProApplication.mImageHandler.loadImage(mImage2, article2.Image, null);
                                        }

                                        if (mHeadlineTypeface != null) {
                                            mSection2.setTypeface(mHeadlineTypeface);
                                        }
                                        mSection2.setText(article2.Section);
                                        mSection2.setTextColor(application.mStyleHandler.getTintColour());

                                    }

                                    // Third card. Unlike the second, its section label is
                                    // null-checked before use.
                                    if (articleCount > 2) {
                                        final Article article3 = mArticles.get(2);
                                        if (article3 != null && mArticle3 != null) {

                                            application.mStyleHandler.applyBackground(mArticle3, false, false);

                                            mArticle3.setTag(article3);
                                            mArticle3.setOnClickListener(mArticleClickListener);
                                            mArticle3.setOnLongClickListener(mArticleLongClickListener);
                                            application.mStyleHandler.applyHeadlineColour(mHeadline3);
                                            mHeadline3.setText(article3.Headline);
                                            if (mHeadlineTypeface != null) {
                                                mHeadline3.setTypeface(mHeadlineTypeface);
                                            }

                                            if (mDescription3 != null) {
                                                mDescription3.setText(article3.Summary);
                                                if (mBodyTypeface != null) {
                                                    mDescription3.setTypeface(mBodyTypeface);
                                                }
                                                application.mStyleHandler.applyBodyColour(mDescription3);
                                                addTextViewObserver(mDescription3);
                                            }

                                            if (mSection3 != null) {
                                                if (mBodyTypeface != null) {
                                                    mSection3.setTypeface(mHeadlineTypeface);
                                                }
                                                mSection3.setText(article3.Section);
                                                mSection3.setTextColor(application.mStyleHandler.getTintColour());
                                            }
                                            if (mImage3 != null) {
                                                InfinityProApplication.mImageHandler.cancelLoading(mImage3);
                                                mImage3.setTag(article3.Image);
                                                InfinityProApplication.mImageHandler.loadImage(mImage3, article3.Image, null);
                                            }
                                        }

                                        // Fourth card. It has no image, so only text, colours and
                                        // listeners are set.
                                        if (articleCount > 3) {
                                            final Article article4 = mArticles.get(3);
                                            if (article4 != null && mArticle4 != null) {

                                                application.mStyleHandler.applyBackground(mArticle4, false, false);

                                                mArticle4.setOnLongClickListener(mArticleLongClickListener);
                                                mArticle4.setTag(article4);
                                                mArticle4.setOnClickListener(mArticleClickListener);
                                                application.mStyleHandler.applyHeadlineColour(mHeadline4);
                                                mHeadline4.setText(article4.Headline);
                                                if (mHeadlineTypeface != null) {
                                                    mHeadline4.setTypeface(mHeadlineTypeface);
                                                }

                                                if (mDescription4 != null) {
                                                    mDescription4.setText(article4.Summary);
                                                    if (mBodyTypeface != null) {
                                                        mDescription4.setTypeface(mBodyTypeface);
                                                    }
                                                    application.mStyleHandler.applyBodyColour(mDescription4);
                                                    addTextViewObserver(mDescription4);
                                                }

                                                if (mSection4 != null) {
                                                    mSection4.setTextColor(application.mStyleHandler.getTintColour());
                                                    mSection4.setTypeface(mBodyTypeface);
                                                    mSection4.setText(article4.Section);
                                                }

                                            }

                                            // Fifth card. Its headline colour is not set here, and
                                            // it has no section label.
                                            if (articleCount > 4) {
                                                final Article article5 = mArticles.get(4);
                                                if (article5 != null && mArticle5 != null) {

                                                    application.mStyleHandler.applyBackground(mArticle5, false, false);

                                                    mArticle5.setOnLongClickListener(mArticleLongClickListener);
                                                    mArticle5.setTag(article5);
                                                    mArticle5.setOnClickListener(mArticleClickListener);

                                                    mHeadline5.setText(article5.Headline);

                                                    if (mHeadlineTypeface != null) {
                                                        mHeadline5.setTypeface(mHeadlineTypeface);
                                                    }

                                                    if (mDescription5 != null) {
                                                        mDescription5.setText(article5.Summary);
                                                        if (mBodyTypeface != null) {
                                                            mDescription5.setTypeface(mBodyTypeface);
                                                        }
                                                        application.mStyleHandler.applyBodyColour(mDescription5);
                                                        addTextViewObserver(mDescription5);
                                                    }

                                                    if (mImage5 != null) {

                                                        InfinityProApplication.mImageHandler.cancelLoading(mImage5);
                                                        mImage5.setTag(article5.Image);
                                                        InfinityProApplication.mImageHandler.loadImage(mImage5, article5.Image, null);
                                                    }

                                                }

                                                // Sixth card, bound only in layouts that have it. It
                                                // shows a headline and an image but no summary.
                                                if (articleCount > 5) {

                                                    final Article article6 = mArticles.get(5);
                                                    if (article6 != null && mArticle6 != null) {
                                                        mArticle6.setOnLongClickListener(mArticleLongClickListener);
                                                        mArticle6.setTag(article6);
                                                        mArticle6.setOnClickListener(mArticleClickListener);
                                                        application.mStyleHandler.applyBackground(mArticle6, false, false);

                                                        application.mStyleHandler.applyHeadlineColour(mHeadline6);
                                                        mHeadline6.setText(article6.Headline);

                                                        if (mHeadlineTypeface != null) {
                                                            mHeadline6.setTypeface(mHeadlineTypeface);
                                                        }

                                                        if (mImage6 != null) {
                                                            InfinityProApplication.mImageHandler.cancelLoading(mImage6);
                                                            mImage6.setTag(article6.Image);
                                                            InfinityProApplication.mImageHandler.loadImage(mImage6, article6.Image, null);
                                                        }

                                                    }

                                                }

                                                // This check is nested under the count-above-four
                                                // branch, beside the sixth card's check, so the
                                                // seventh card is filled even when the sixth is
                                                // skipped.
                                                if (articleCount > 6) {

                                                    final Article article7 = mArticles.get(6);
                                                    if (article7 != null && mArticle7 != null) {

                                                        mArticle7.setTag(article7);
                                                        mArticle7.setOnClickListener(mArticleClickListener);
                                                        mArticle7.setOnLongClickListener(mArticleLongClickListener);

                                                        application.mStyleHandler.applyBackground(mArticle7, false, false);
                                                        application.mStyleHandler.applyHeadlineColour(mHeadline7);
                                                        mHeadline7.setText(article7.Headline);
                                                        if (mHeadlineTypeface != null) {
                                                            mHeadline7.setTypeface(mHeadlineTypeface);
                                                        }

                                                    }

                                                    // Eighth card, headline only, filled when at least
                                                    // eight articles are loaded.
                                                    if (articleCount > 7) {

                                                        final Article article8 = mArticles.get(7);
                                                        if (article8 != null && mArticle8 != null) {

                                                            mArticle8.setTag(article8);
                                                            mArticle8.setOnClickListener(mArticleClickListener);
                                                            mArticle8.setOnLongClickListener(mArticleLongClickListener);

                                                            application.mStyleHandler.applyBackground(mArticle8, false, false);
                                                            application.mStyleHandler.applyHeadlineColour(mHeadline8);
                                                            mHeadline8.setText(article8.Headline);
                                                            if (mHeadlineTypeface != null) {
                                                                mHeadline8.setTypeface(mHeadlineTypeface);
                                                            }

                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the text to the height the layout gives it, then cuts it at the last visible line and
     * adds an ellipsis when more text follows. The listener removes itself once the view's text
     * is laid out, so each call handles one layout pass.
     */
    protected void addTextViewObserver(final TextView textView) {

        try {
            textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    try {
                        // Until the view has a height, nothing is done and the listener stays
                        // attached, so the next layout pass tries again.
                        if (textView.getHeight() > 0) {

                            String fullText =  textView.getText().toString();

                            // Empty text also leaves the listener attached, so it checks again on
                            // each later layout until text arrives.
                            if(!TextUtils.isEmpty(fullText)) {
                                int height = textView.getHeight();
                                int lineHeight = textView.getLineHeight();

                                // The number of whole lines that fit, rounded down. For example, a
                                // height of 200 px with a 48 px line height gives 4 lines. A 30 px
                                // height gives 0, which is raised to 1. A line height of 0 would
                                // throw, and the catch below would handle it.
                                int max = height / lineHeight;
                                if (max < 1) max = 1;
                                textView.setMaxLines(max);

                                Layout layout = textView.getLayout();
                                // Returning before the listener is removed means a view without a
                                // layout yet is tried again on the next pass.
                                if (layout == null)
                                    return;
                                // The listener is removed before the text is changed. Calling
                                // setText triggers another layout, and this keeps that layout from
                                // trimming the text again.
                                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                // Keeps everything up to three characters before the end of the
                                // last visible line, then appends "...". For example, if that
                                // line ends at index 180, characters 0 to 176 are kept. If that
                                // line ends before index 3, subSequence throws and the catch below
                                // leaves the text unchanged. Text that fits stays whole.
                                if (layout.getLineCount() > max) {
                                    String newText = fullText.subSequence(0, layout.getLineEnd(max - 1) - 3) + "...";
                                    textView.setText(newText);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the superclass typefaces first, then copies the body typeface from the style handler
     * so loadArticles can apply it to summaries.
     */
    @Override
    protected void loadTypefaceFromConfig() {

        super.loadTypefaceFromConfig();

        try {

            mBodyTypeface = application.mStyleHandler.mBodyTypeface;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The layout resource for this front page, which must contain the card ids looked up in
     * onCreateView and, optionally, those in obtainLandscapeArticles.
     */
    @Override
    protected int getLayout() {

        return R.layout.fragment_section_editorial_frontpage;

    }

    /**
     * Rebuilds the whole page inside the existing root view instead of recreating the fragment. It
     * inflates a new layout, rebinds every card field to the new views, and then loads typefaces
     * and articles again in that order.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        try {

            // The fragment's root must be a ViewGroup for this cast. If it is not, the catch
            // leaves the old views in place.
            ViewGroup container = (ViewGroup) getView();
            // The old children are removed without requesting a layout, since the new view is
            // added right after.
            container.removeAllViewsInLayout();

            // Calling onCreateView again points every card field at the new views. The superclass
            // part re-inflates the layout into the same container, and null is passed as the saved
            // state.
            View view = this.onCreateView(getActivity().getLayoutInflater(), container, null);

            container.addView(view);

            // onCreateView already called this when its binding ran in full. Calling it again here
            // rebinds cards six to eight even if that binding stopped early.
            obtainLandscapeArticles(view);

            loadTypefaceFromConfig();
            // The articles already in mArticles are rebound to the new views, so the summaries are
            // trimmed again for the new sizes.
            loadArticles();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Has no body, so for either value of mainViewOnly nothing is cancelled here and the
     * superclass version does not run.
     */
    @Override
    public void cancelLoading(boolean mainViewOnly){

    }

}
