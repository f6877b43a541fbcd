/*
 * Turns a section's article list into RecyclerView rows. Each position becomes a header card, a
 * standard row, a row that also carries an MPU advert every mMpuFrequency positions, or a
 * cover-wrap advert at position 0. getItemViewType picks the type; getLayout and the get*Holder
 * factories turn that type into an inflated view and a holder. onCreateViewHolder styles each row
 * once, and onBindViewHolder fills in the headline and image and starts any advert request. The
 * hasLoadedCoverWrap flag is shared by requestCoverWrap and onViewRecycled. mArticles, mCoverWrap
 * and the click listeners are public fields that this class never assigns, so they are filled from
 * outside.
 */
package com.sollario.infinitypro.adapter.section;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Adverts;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;

public class Adapter_SectionContent_Table extends Adapter_Basic {

    /**
     * The cover-wrap and paper type codes sit at 10 and 11, clear of the plain codes 0 to 2 that
     * getItemViewType returns and that the switch in onCreateViewHolder handles.
     */
    protected static final int TYPE_COVER_WRAP   = 10;
    protected static final int TYPE_ARTICLE_PAPER    = 11;

    public ArrayList<Article> mArticles;
    public Section mSection;

    /**
     * When this is non-null, position 0 renders this advert instead of the headline of
     * mArticles[0], and position 1 takes the header layout. It is also the config handed to the
     * AdvertView in requestCoverWrap.
     */
    public AppConfig_Advert mCoverWrap;
    /**
     * Built from integer resources on the first cover-wrap request and reused as that AdvertView's
     * size.
     */
    protected AdSize mCoverWrapSize;

    /**
     * Every in-list advert row gets this size, set in requestAdvert just before makeAdvert is
     * scheduled.
     */
    protected AdSize mAdSize = AdSize.MEDIUM_RECTANGLE;

    protected boolean hasLoadedCoverWrap = false;

    public AppConfig_Adverts mAdvertsConfig;
    /**
     * Stays 0, which means no in-list adverts, unless ads are enabled and the config gives a
     * positive frequency. With 5, the advert rows land at positions 5, 10 and 15.
     */
    public int mMpuFrequency;

    public View.OnClickListener mArticleClickListener;
    public View.OnLongClickListener mArticleLongClickListener;


    /**
     * The config is read only when ads are enabled. Otherwise mAdvertsConfig stays null and
     * mMpuFrequency stays 0, so getItemViewType never returns the advert type.
     */
    public Adapter_SectionContent_Table(InfinityProApplication application, Activity activity) {
        super(application, activity);

        try {
            if(this.application.mAppConfig != null && this.application.isAdsEnabled){

                mAdvertsConfig = this.application.mAppConfig.mAdverts;

                if(mAdvertsConfig != null){
                    if(mAdvertsConfig.mMpu != null && mAdvertsConfig.mMpu.mFreq > 0){
                        mMpuFrequency = mAdvertsConfig.mMpu.mFreq;
                    }

                }

            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null list counts as empty, so nothing is bound until mArticles is assigned.
            return mArticles != null ? mArticles.size() : 0;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return 0;
    }

    // View types: 0 = header article, 1 = standard article, 2 = article with MPU advert
    @Override
    public int getItemViewType(int position) {
        try {
            // Position 0 shows the cover wrap when one is configured, and otherwise the header
            // card.
            if(position == 0){
                if(mCoverWrap != null){
                    return TYPE_COVER_WRAP;
                }

                return 0;
            }
            else if(position == 1) {

                // With a cover wrap the header card moves to position 1. Without one, position 1
                // falls through and becomes a standard row.
                if(mCoverWrap != null){
                    return 0;

                }
            }
            else{
                // From position 2 on, a row takes the advert layout when its position divides
                // evenly by the frequency. With frequency 3, positions 3, 6 and 9 get type 2,
                // while 2, 4 and 5 stay type 1. The frequency > 0 test keeps the modulo from
                // dividing by zero.
                if(application.isAdsEnabled
                        && mMpuFrequency > 0
                        && position % mMpuFrequency == 0){
                    return 2;
                }
            }

            return 1;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        // Reached only if an exception was caught above.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // The layout comes from getLayout, so types 1 and 11 both inflate the standard row.
            View v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);

            RecyclerView.ViewHolder vh = null;

            switch (viewType) {
                case 0:
                case 1:
                    vh = getArticleHolder(v);
                    break;
                case 2:
                    vh = getArticleAdvertHolder(v);
                    break;
                case TYPE_COVER_WRAP:
                    vh = getCoverWrap(v);
                    break;
                case TYPE_ARTICLE_PAPER:
                    vh = getArticlePaperHolder(v);
                    break;
                default:
                    vh = null;
                    break;
            }

            // Every row gets the same listeners, the cover wrap included. onBindViewHolder stores
            // the bound Article as the view's tag so they can find it.
            v.setOnClickListener(mArticleClickListener);
            v.setOnLongClickListener(mArticleLongClickListener);

            // The cover wrap keeps the styling defined in its own layout.
            if(viewType != TYPE_COVER_WRAP){
                if(viewType == 2){
                    // For advert rows the shadow goes on the article card found inside mArticle,
                    // not on the whole row that also holds the advert.
                    ArticleAdvertHolder holder = (ArticleAdvertHolder) vh;
                    View container = holder.mArticle.findViewById(R.id.row_article_container);

                    // With shadows on, elevation and translationZ together raise the card, and the
                    // divider is hidden.
                    if(container != null
                            && application.mAppConfig != null
                            && application.mAppConfig.mTemplate.mTableViewusesdropShadows){

                        // Drop shadow requirements
                        ViewCompat.setElevation(container, 8.0f);
                        ViewCompat.setTranslationZ(container, 8.0f);

                        application.mStyleHandler.applyBackground(container, false, true, true);

                        View divider = holder.mArticle.findViewById(R.id.row_article_divider);

                        if(divider != null){
                            divider.setVisibility(View.GONE);
                        }

                    }
                    else{
                        application.mStyleHandler.applyBackground(holder.mArticle, false, true, true);

                    }
                }
                else{
                    // The null and instanceof tests also cover a view type that fell to the switch
                    // default and produced no holder.
                    if(vh != null
                            && vh instanceof ArticleHolder
                            && application.mAppConfig != null
                            && application.mAppConfig.mTemplate.mTableViewusesdropShadows){
                        ArticleHolder holder = (ArticleHolder)vh;

                        if(holder.mArticleContainer != null){
                            // Drop shadow requirements
                            ViewCompat.setElevation(holder.mArticleContainer, 8.0f);
                            ViewCompat.setTranslationZ(holder.mArticleContainer, 8.0f);

                            application.mStyleHandler.applyBackground(holder.mArticleContainer, false, true, true);

                            if(holder.mArticleDivider != null){
                                holder.mArticleDivider.setVisibility(View.GONE);
                            }
                        }
                        else{
                            // Layouts without a row container fall back to styling the whole row:
                            // the divider is shown and the padding is cleared.
                            application.mStyleHandler.applyBackground(v, false, true, true);

                            if(holder.mArticleDivider != null){
                                holder.mArticleDivider.setVisibility(View.VISIBLE);
                            }

                            holder.itemView.setPadding(0, 0, 0, 0);

                        }
                    }
                    else{
                        // Without drop shadows, the background goes on the whole row and its
                        // padding is zeroed.
                        application.mStyleHandler.applyBackground(v, false, true, true);
                        v.setPadding(0, 0, 0, 0);

                    }
                }
            }

            if(vh != null) {

                // imageView and titleTextView are assigned here for every ArticleHolder subtype,
                // since the holder constructors look up only the container and the divider.
                if(vh instanceof ArticleHolder) {
                    ArticleHolder holder = ((ArticleHolder) vh);
                    holder.imageView = ((ImageView) v.findViewById(R.id.article_image));
                    holder.titleTextView = ((TextView) v.findViewById(R.id.article_headline));

                    // The header card (type 0) keeps the headline colour from its layout; every
                    // other row takes the style handler's colour.
                    if(viewType != 0){
                        application.mStyleHandler.applyHeadlineColour(holder.titleTextView);
                    }
                }

                return vh;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        // Null comes back after an exception or when the view type matched no case.
        return null;
    }

    /**
     * These protected factories let a subclass supply its own holder subtypes while keeping the
     * layout choice made in getLayout.
     */
    protected ArticleCoverWrap getCoverWrap(View view) {
        return new ArticleCoverWrap(mActivity, view);
    }

    protected ArticleHolder getArticleHolder(View view) {
        return new ArticleHolder(view);
    }

    protected ArticleAdvertHolder getArticleAdvertHolder(View view) {
        return new ArticleAdvertHolder(mActivity, view);
    }

    protected ArticlePaperHolder getArticlePaperHolder(View view) {
        return new ArticlePaperHolder(view);
    }

    /**
     * Types 1 and 11 and any unknown type share the standard row layout.
     */
    protected int getLayout(int viewType){
        if(viewType == 0){
            return R.layout.card_article_header;
        }
        else if(viewType == 2) {
            return R.layout.row_article_withadvert;
        }
        else if(viewType == TYPE_COVER_WRAP) {
            return R.layout.row_article_coverwrap;
        }
        else{
            return R.layout.row_article_standard;
        }
    }

    /**
     * Returns null, after printing the exception, when the list is null or the position is out of
     * range.
     */
    protected Article getArticle(int position){
        try {
            return mArticles.get(position);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            Article article = getArticle(position);

            // Add article To holder (for click for full article)
            holder.itemView.setTag(article);

            // Set headline and image
            if(holder instanceof ArticleHolder) {
                ArticleHolder articleHolder = ((ArticleHolder) holder);

                loadText(articleHolder.titleTextView, article.Headline, mTypeface, false);

                loadImage(articleHolder.imageView, article.Image);

                // MPU advert
                if(holder instanceof ArticleAdvertHolder){
                    ArticleAdvertHolder advertHolder = (ArticleAdvertHolder)holder;

                    if(advertHolder.mAdvert != null){
                        // The request runs on every bind, so an advert row scrolled back into view
                        // asks for a new advert. The cover wrap is guarded by its flag instead.
                        requestAdvert(advertHolder.mAdvert);
                    }
                }

            }
            else if(holder instanceof ArticleCoverWrap){

                // Cover Wrap
                ArticleCoverWrap wrap = (ArticleCoverWrap)holder;

                if(wrap.mAdvert != null){
                    requestCoverWrap(wrap.mAdvert);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void requestAdvert(final AdvertView adView){
        try {
            // When offline, the advert view is set to GONE so it takes no space and no request is
            // made.
            if(NetworkUtils.isConnected(application)){
                if(adView.getVisibility() != View.VISIBLE){
                    adView.setVisibility(View.VISIBLE);
                }

                // Size, config and application are all set before makeAdvert runs, which the post
                // queues on the view 300 ms later.
                adView.mAdSize = mAdSize;
                adView.setAdConfig(mAdvertsConfig.mMpu);
                adView.setApplication(application);

                // Show advert after 300ms.
                adView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(adView != null){
                                adView.makeAdvert();
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, 300);
            }
            else{
                adView.setVisibility(View.GONE);
            }

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void requestCoverWrap(final AdvertView adView){
        try {
            // The flag is reset only when the cover wrap row is recycled, so rebinding position 0
            // without a recycle does not request the cover wrap again.
            if(!hasLoadedCoverWrap){
                // The flag is set before the request, so a second bind while the advert is loading
                // does not start another.
                hasLoadedCoverWrap = true;

                // Get Sizes
                int width = application.getResources().getInteger(R.integer.cover_wrap_adWidth);
                int height = application.getResources().getInteger(R.integer.cover_wrap_adHeight);
                mCoverWrapSize = new AdSize(width, height);

                adView.mAdSize = mCoverWrapSize;
                adView.setAdConfig(mCoverWrap);
                adView.setApplication(application);

                // Show advert after 300ms.
                adView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(adView != null){
                                adView.makeAdvert();
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, 300);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            // Cancelling the pending image load keeps a late result from landing in a reused
            // ImageView. The headline is cleared for the same reason.
            if(holder instanceof ArticleHolder) {
                ArticleHolder articleHolder = (ArticleHolder) holder;

                if(articleHolder.imageView != null){
                    InfinityProApplication.mImageHandler.cancelLoading(articleHolder.imageView);
                }

                articleHolder.titleTextView.setText(null);

                // Advert rows call onDestroy on their AdvertView; the next bind requests a fresh
                // advert through requestAdvert.
                if(holder instanceof ArticleAdvertHolder){
                    ((ArticleAdvertHolder) holder).mAdvert.onDestroy();
                }
            }
            else if(holder instanceof ArticleCoverWrap) {
                // Clearing the flag lets the next bind of position 0 request the cover wrap again.
                hasLoadedCoverWrap = false;
                ((ArticleCoverWrap)holder).mAdvert.onDestroy();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A layout may lack the container or the divider, leaving those fields null; the styling in
     * onCreateViewHolder checks for both.
     */
    public static class ArticleHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleTextView;

        public View mArticleContainer;
        public View mArticleDivider;

        public ArticleHolder(View view) {
            super(view);

            try{
                mArticleContainer = itemView.findViewById(R.id.row_article_container);
                mArticleDivider = itemView.findViewById(R.id.row_article_divider);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

        }
    }

    /**
     * Adds nothing to ArticleHolder beyond giving type 11 its own holder class.
     */
    public static class ArticlePaperHolder extends ArticleHolder{

        public ArticlePaperHolder(View view) {
            super(view);
        }
    }

    /**
     * mArticle is the card inside the advert row that onCreateViewHolder styles. mAdvert is given
     * the Activity before any advert is requested for it.
     */
    public static class ArticleAdvertHolder extends ArticleHolder {
        public AdvertView mAdvert;
        public View mArticle;

        public ArticleAdvertHolder(Activity activity, View view) {
            super(view);

            try {
                mAdvert = (AdvertView) view.findViewById(R.id.advert);
                mAdvert.setActivity(activity);

                mArticle  = view.findViewById(R.id.card_article_one);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public static class ArticleCoverWrap extends RecyclerView.ViewHolder {
        public AdvertView mAdvert;

        public ArticleCoverWrap(Activity activity, View view) {
            super(view);

            try {
                mAdvert = (AdvertView) view.findViewById(R.id.advert);
                mAdvert.setActivity(activity);

                // Only the cover-wrap holder sets collapse on its AdvertView; the MPU rows leave
                // it unchanged.
                mAdvert.collapse = true;
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
