/*
 * Backs a RecyclerView list of EditionStub rows, where each row shows a cover image and title, and
 * a download button that reads "Read" once the edition is on the device. getItemViewType picks the
 * downloading layout for editions ReaderManager reports as downloading, and binding such a row
 * registers a download listener through assignListener. The SDK's callbacks then come back into
 * the notify methods, which find the row through mDownloadListenersMap and post view updates
 * through mHandler. Three maps are shared by binding and the callbacks: guid to listener, listener
 * to ListenerStub, and guid to last percentage. mEditionList and both click listeners must be set
 * before rows are bound for taps and buttons to work.
 */
package com.sollario.infinitypro.adapter.edition;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.httputils.DownloaderException;
import com.sollario.images.component.Listeners;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.object.ListenerStub;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.Consts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses can restyle rows through getLayout, getTitleText, getBackgroundSelector and
 * modifyNewlyCreatedViewHolder. Almost every method catches and prints its own exceptions, so a
 * failure leaves a row partly bound instead of stopping the list.
 */
public class Adapter_EditionContent_Basic extends Adapter_Basic
{
    /**
     * Assigned from outside; a null or empty list gives zero rows, and each null entry is shown as
     * a row with no content (view type 2).
     */
    public ArrayList<EditionStub> mEditionList;
    /**
     * Keyed by edition guid, and holds the first listener made for that edition, so later binds
     * reuse it instead of registering a new one.
     */
    protected HashMap<String, Object> mDownloadListeners;
    /**
     * Keyed by the listener object itself, because each SDK callback passes its own listener
     * ("this") and this map is how the row, position and edition are found again.
     */
    protected HashMap<Object, ListenerStub> mDownloadListenersMap;
    /**
     * Last percentage seen per edition guid; a negative value means the size was not yet known,
     * and these values let a rebound row show progress without waiting for the next callback.
     */
    protected HashMap<String,Integer> mDownloadProgress;

    public int backgroundColour;
    public int tintColour;
    /**
     * Used with tintColour for the download button background and its text colour selector.
     */
    public int mainBackgroundColor = Color.WHITE;
    /**
     * Set as the row tap and on the button of already downloaded editions; bind also tags the view
     * with the edition and the adapter position so the listener can tell which row was hit.
     */
    public View.OnClickListener mButtonClickListener;
    /**
     * Set on the download button while the edition is not yet downloaded, both when the holder is
     * created and again on each bind.
     */
    public View.OnClickListener mSavedClickListener;
    /**
     * Colours come from the application's style handler; a failure there is only printed, so both
     * colours keep their default of 0.
     */
    public Adapter_EditionContent_Basic(InfinityProApplication application, Activity activity)
    {
        super(application,activity);

        try
        {
            // Must run before any row is bound, since assignListener and the notify methods read
            // these maps.
            freshHashMaps();

            //Set Colour
            backgroundColour = this.application.mStyleHandler.getAppBodyColour();
            tintColour = this.application.mStyleHandler.getAppFontColour();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all three maps with new empty ones and copies in ReaderManager's current progress
     * values; listeners held by the old maps are no longer found, so callbacks for them are
     * dropped by the notify methods.
     */
    public void freshHashMaps()
    {
        try{
            mDownloadListeners = new HashMap<String,Object>();
            mDownloadListenersMap = new HashMap<Object,ListenerStub>();
            mDownloadProgress = new HashMap<String,Integer>();

            // Seeding from ReaderManager lets rows show the right percentage for downloads that
            // began before this adapter existed.
            if(ReaderManager.mEditionProgress!=null&&ReaderManager.mEditionProgress.size()>0)
            {
                mDownloadProgress.putAll(ReaderManager.mEditionProgress);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drops only the stored percentage, so the next bind of that edition's row will not restore
     * old progress; both listener maps are left as they are.
     */
    public void removeRecord(String editionGuid) {
        try{
            if(mDownloadProgress!=null)
            {
                mDownloadProgress.remove(editionGuid);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        try
        {
            // The size check is the only guard, so null and empty lists both give 0.
            if(mEditionList!=null&&mEditionList.size()>0)
            {
                return mEditionList.size();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return 0;
    }

    @Override public int getItemViewType(int position)
    {
        try{
            // 2 = missing edition, 1 = downloading, 0 = default
            if(mEditionList!=null&&mEditionList.size()>0)
            {
                // A null entry is its own type 2; onCreateViewHolder has no branch for 2, so it
                // gets a ButtonViewHolder and bind leaves its views untouched.
                EditionStub edition = mEditionList.get(position);
                if(edition==null)
                {
                    return 2;
                }

                // The type is recomputed on each call, so when a download starts or ends,
                // notifyItemChanged switches the row between the two layouts.
                if(ReaderManager.isDownloadingEdition(edition.mEditionGuid,edition.mPubGuid))
                {
                    return 1;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        try
        {
            //Inflate Central View
            if(viewType == 1)
            {
                // Type 1 gets the layout with the progress container and the holder that adds
                // progress bars to it; types 0 and 2 share the plain card.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                viewHolder = new DownloadingViewHolder(itemView);
            }
            else
            {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                viewHolder = new ButtonViewHolder(itemView);
            }

            //Set Typeface
            if(viewHolder instanceof EditionViewHolder)
            {
                // The instanceof tests double as null checks, because findViewById in the holder
                // constructors returns null when a layout lacks that view.
                if(((EditionViewHolder) viewHolder).textView instanceof TextView&&mTypeface!=null)
                {
                    ((EditionViewHolder) viewHolder).textView.setTypeface(mTypeface);
                }
            }

            if(viewHolder instanceof ButtonViewHolder)
            {
                //Set Button
                ButtonViewHolder button = (ButtonViewHolder) viewHolder;
                if(button.downloadButton instanceof View)
                {
                    // The selector is computed only to decide whether to style the button; on
                    // JELLY_BEAN and later the style handler paints the button itself and the
                    // selector is not used.
                    Drawable bg = getBackgroundSelector();
                    if(bg!=null)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            application.mStyleHandler.applyBackground(button.downloadButton,mainBackgroundColor,tintColour,true,3.0F);
                        }
                        else
                        {
                            button.downloadButton.setBackgroundDrawable(bg);
                        }
                    }

                    // The text colour selector takes the same two colours as the background, so
                    // label and background change together when pressed.
                    if(button.downloadButton instanceof  TextView)
                    {
                        ((TextView)button.downloadButton).setTextColor(application.mStyleHandler.selectorText(tintColour,mainBackgroundColor));
                        ((TextView)button.downloadButton).setTypeface(mTypeface);
                    }
                }
            }

            // Runs last, after the base styling, so a subclass override can change anything set
            // above.
            modifyNewlyCreatedViewHolder(viewHolder);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return viewHolder;
    }

    /**
     * Returns null when the style handler throws, and onCreateViewHolder then leaves the button
     * background as the layout set it.
     */
    protected Drawable getBackgroundSelector() {
        try
        {
            return application.mStyleHandler.selectorBackgroundColor(backgroundColour,tintColour,true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position)
    {
        try
        {
            // A null edition skips every block below, which is how type 2 rows stay empty.
            if(mEditionList!=null&&mEditionList.size()>0)
            {
                EditionStub edition = mEditionList.get(position);

                //Set Image!
                if(genericHolder instanceof EditionViewHolder)
                {
                    EditionViewHolder holder = (EditionViewHolder) genericHolder;

                    if(edition!=null)
                    {
                        // The tag and bitmap are cleared first so a recycled view neither shows
                        // the previous edition's cover nor takes a late callback for the old URL.
                        String editionImageURL = "";
                        ((EditionViewHolder) genericHolder).imageView.setTag(null);
                        ((EditionViewHolder) genericHolder).imageView.setImageBitmap(null);

                        //Set Text
                        if(holder.textView instanceof TextView)
                        {
                            holder.textView.setText(getTitleText(edition));
                        }

                        //Build Cover Image URL
                        String pubGuid = edition.mPubGuid;
                        // The five replacements fill a URL template chosen by mIsEncrypted; the
                        // page number is fixed at 1 so the cover is always the first page, and the
                        // height comes from ReaderManager.mEditionCoverSize.
                        String editionGuid = edition.mEditionGuid;
                        Map<String, String> replacements = new HashMap<>();
                        replacements.put("decryptionKey", edition.mAccountGuid);
                        replacements.put("eid", editionGuid);
                        replacements.put("pbid", pubGuid);
                        replacements.put("pnum", Integer.toString(1));
                        replacements.put("h", ReaderManager.mEditionCoverSize);
                        // EncryptionUtils.getImageURL may return an empty string, in which case
                        // loadImages shows mBlankImage.
                        editionImageURL = EncryptionUtils.getImageURL(edition.mIsEncrypted,replacements);

                        //Load Image
                        loadImages(holder.imageView,editionImageURL,edition);

                        //Add Tap!
                        if(mButtonClickListener!=null)
                        {
                            // The tags travel with the view, so mButtonClickListener reads the
                            // edition and position from the view it gets instead of holding its
                            // own mapping.
                            holder.itemView.setTag(R.id.tag_editionStub,edition);
                            holder.itemView.setTag(R.id.tag_recyclerPosition,position);
                            holder.itemView.setOnClickListener(mButtonClickListener);
                        }
                    }
                }

                //Setup Buttons
                if((genericHolder instanceof ButtonViewHolder))
                {
                    ButtonViewHolder holder = (ButtonViewHolder) genericHolder;
                    if(edition!=null)
                    {
                        View imageViewCover = holder.imageViewCover;
                        View downloadButton = holder.downloadButton;
                        // Button state is chosen again on every bind, because holders are reused
                        // between downloaded and not-downloaded editions.
                        if(downloadButton instanceof View)
                        {
                            downloadButton.setVisibility(View.VISIBLE);
                            ((View) downloadButton).setTag(R.id.tag_editionStub,edition);
                            ((View) downloadButton).setTag(R.id.tag_recyclerPosition,position);
                            // Checked by guid alone, while getItemViewType also passes the
                            // publication guid.
                            if(ReaderManager.isDownloadedEdition(edition.mEditionGuid))
                            {
                                //Button
                                if(downloadButton instanceof Button)
                                {
                                    ((Button)downloadButton).setText(application.getTranslatedString(R.string.Read));
                                }
                                ((View) downloadButton).setOnClickListener(mButtonClickListener);

                                //ImageView Cover
                                if(imageViewCover instanceof View)
                                {
                                    // The cover overlay is hidden only for downloaded editions
                                    // here; onViewRecycled hides it too, so no bound row shows it.
                                    imageViewCover.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                //Button
                                if(downloadButton instanceof Button)
                                {
                                    // A downloading holder starts at "queued";
                                    // notifyEditionDownloadProgress changes the label to cancel
                                    // once a percentage arrives.
                                    if(genericHolder instanceof DownloadingViewHolder)
                                    {
                                        ((Button)downloadButton).setText(application.getTranslatedString(R.string.str_queued));
                                    }
                                    else
                                    {
                                        ((Button)downloadButton).setText(application.getTranslatedString(R.string.Download));
                                        // Re-enabled in case a reused holder had its button
                                        // disabled elsewhere.
                                        downloadButton.setEnabled(true);
                                    }
                                }
                                ((View) downloadButton).setOnClickListener(mSavedClickListener);
                            }
                        }

                    }
                }


                // Runs after the button block, so a downloading row gets both the queued label and
                // the progress restore below.
                if((genericHolder instanceof DownloadingViewHolder))
                {
                    DownloadingViewHolder holder = (DownloadingViewHolder) genericHolder;
                    if(edition!=null)
                    {
                        // Below 0 the size is not known yet, so there is no percentage to restore.
                        if(mDownloadProgress!=null&&mDownloadProgress.containsKey(edition.mEditionGuid)&&mDownloadProgress.get(edition.mEditionGuid)>=0)
                        {
                            // For example, a stored 42 shows "42%" at once, and the next callback
                            // overwrites it.
                            Integer progress = mDownloadProgress.get(edition.mEditionGuid);
                            holder.progressText.setText(progress.intValue()+"%");

                            // Colour is set before the value so the bar never draws a new value in
                            // the old colour.
                            application.mStyleHandler.setProgressColor(holder.progressBar,progress);
                            holder.progressBar.setProgress(progress.intValue());
                        }

                        //Listeners
                        assignListener(edition,genericHolder,position);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses; by default returns the edition name, or an empty string when that
     * lookup throws (a null edition, for one).
     */
    protected String getTitleText(EditionStub edition) {
        return setTitleText(edition);
    }

    protected  String setTitleText(EditionStub edition)
    {
        String title = "";
        try
        {
            title = edition.mName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return title;
    }

    /**
     * Any type other than 1 gets the single card layout, including type 2.
     */
    protected int getLayout(int viewType) {
        if(viewType == 1)
        {
            return R.layout.card_edition_singledownloading;
        }
        return R.layout.card_edition_single;
    }

    /**
     * Loads the cover into imageView and makes it visible when loading ends, whether it succeeded
     * or failed.
     */
    protected void loadImages(final ImageView imageView, String url, EditionStub stub)
    {
        if(imageView instanceof ImageView)
        {
            try
            {
                // The URL is stored as the view's tag so the callbacks below can tell whether the
                // view still wants this URL.
                if(!TextUtils.isEmpty(url))
                {
                    imageView.setTag(url);
                    InfinityProApplication.mImageHandler.loadImage(imageView, url, true, new Listeners.Listener_ImageLoader()
                    {
                        @Override
                        public void complete(final String url)
                        {
                            try
                            {
                                // If the holder was recycled and rebound to another URL, the tag
                                // no longer matches and the result is ignored, so a late callback
                                // cannot reveal the wrong cover.
                                if (imageView!=null&&imageView.getTag()!=null&&imageView.getTag().equals(url) && mHandler != null)
                                {
                                    mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                if(imageView!=null)
                                                {
                                                    imageView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(String url) {
                            try
                            {
                                // Unlike complete, this does not check for a null tag first; a
                                // null tag throws, and the catch below leaves the view hidden.
                                if (imageView!=null&&imageView.getTag().equals(url) && mHandler != null)
                                {
                                    mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                if(imageView!=null)
                                                {
                                                    imageView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                    },EncryptionUtils.getDecryptionKey(stub.mEditionGuid,stub.mPubGuid));
                }
                else
                {
                    // Without a URL the blank placeholder is shown at once, since onViewRecycled
                    // left the view INVISIBLE.
                    imageView.setImageDrawable(mBlankImage);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        // The superclass runs first; the rest resets the row so the next bind starts from a blank
        // state.
        super.onViewRecycled(holder);

        try
        {
            if(holder instanceof ButtonViewHolder)
            {
                ButtonViewHolder button = (ButtonViewHolder) holder;
                if(button.imageViewCover instanceof View)
                {
                    button.imageViewCover.setVisibility(View.GONE);
                }

                if(button.textView instanceof TextView)
                {
                    ((TextView)button.textView).setText("");
                }

                // Loading is cancelled so a slow cover cannot land in the reused view; the view
                // stays INVISIBLE until loadImages shows it again.
                if(button.imageView instanceof View)
                {
                    InfinityProApplication.mImageHandler.cancelLoading(button.imageView);
                    button.imageView.setVisibility(View.INVISIBLE);
                }
            }

            // A DownloadingViewHolder is also a ButtonViewHolder, so it gets both resets.
            if(holder instanceof DownloadingViewHolder)
            {
                DownloadingViewHolder button = (DownloadingViewHolder) holder;
                if(button.progressBar instanceof View)
                {
                    // Bar, colour and text go back to zero so the next edition does not briefly
                    // show the last one's percentage.
                    button.progressBar.setProgress(0.0F);
                    application.mStyleHandler.setProgressColor(button.progressBar,0);
                }
                if(button.progressText instanceof View)
                {
                    button.progressText.setText("0%");
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Parses a day/month/year string; a due date becomes short month, day and year, and otherwise
     * the result is the full weekday name. Any parse failure returns an empty string.
     */
    protected  String sortDate(String date,boolean isDueDate)
    {
        String returnString = "";
        try
        {
            // SimpleDateFormat uses the device's default locale, so month and weekday names follow
            // the device language.
            Date convertedDate = new SimpleDateFormat("dd/MM/yyyy").parse(date);
            if(isDueDate)
            {
                SimpleDateFormat targetFormat = new SimpleDateFormat("MMM dd, yyyy");
                returnString = targetFormat.format(convertedDate);
            }
            else
            {
                SimpleDateFormat targetFormat = new SimpleDateFormat("EEEE");
                returnString = targetFormat.format(convertedDate);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return returnString;
    }

    /**
     * Builds one listener per call whose four callbacks each pass the listener itself ("this") to
     * a notify method, where it is the key into mDownloadListenersMap.
     */
    protected void assignListener(final EditionStub edition, final RecyclerView.ViewHolder dlis,final int position)
    {
        try
        {
            // The viewHolder argument is not used here; the holder is passed as dlis to the
            // overload, which stores it in the stub.
            assignListener(edition, position, dlis, new com.sollario.readersdk.components.Listeners.EditionDownloadListener()
            {
                @Override
                public void editionInQueue()
                {
                    try
                    {
                        notifyEditionDownloadQueued(this);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateEditionProgress(Integer progress)
                {
                    try
                    {
                        notifyEditionDownloadProgress(this,progress);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void editionDownloadFinished()
                {
                    try
                    {
                        notifyEditionDownloadFinished(this);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void editionDownloadFailed(DownloaderException exception)
                {
                    try
                    {
                        notifyEditionDownloadFailed(this,exception);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one listener per edition guid: the first one made is kept in mDownloadListeners and
     * used as the key, while the stub under it is refreshed with the latest position, holder and
     * edition.
     */
    protected void assignListener(final EditionStub edition, final int position, RecyclerView.ViewHolder viewHolder, com.sollario.readersdk.components.Listeners.EditionDownloadListener dlis)
    {
        com.sollario.readersdk.components.Listeners.EditionDownloadListener prev;
        try
        {

            // A cast failure or a null edition throws here, and the catch leaves the maps as they
            // were and skips the download call.
            prev = (com.sollario.readersdk.components.Listeners.EditionDownloadListener) mDownloadListeners.get(edition.mEditionGuid);
            // On the first bind of an edition, the new listener becomes the kept one; on later
            // binds the new dlis is used only as the stub's mListener.
            if(prev == null)
            {
                prev = dlis;
                mDownloadListeners.put(edition.mEditionGuid,dlis);
            }

            // The stub is looked up by the kept listener, because that is the object whose "this"
            // arrives in later callbacks.
            ListenerStub listenerStub = mDownloadListenersMap.get(prev);
            if(listenerStub==null)
            {
                listenerStub = new ListenerStub();
            }
            // Overwriting the position and holder points progress updates at the row that is bound
            // now. notifyEditionDownloadFinished and notifyEditionDownloadFailed refresh this
            // stored position, while notifyEditionDownloadQueued asks the holder for its current
            // position.
            listenerStub.mPosition = position;
            listenerStub.mListener = dlis;
            listenerStub.mViewHolder = viewHolder;
            listenerStub.mEditionStub = edition;
            // Stored again even when the stub already existed, so a stub made above is always
            // reachable by the kept listener.
            mDownloadListenersMap.put(prev, listenerStub);
            // Called on every bind of a downloading row, and always with the kept listener, so SDK
            // callbacks always arrive with the key used in the maps.
            ReaderManager.downloadEdition(edition, prev);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Empty hook, called once per new holder after default styling.
     */
    protected void modifyNewlyCreatedViewHolder(final RecyclerView.ViewHolder holder) {

    }


    /**
     * Values under 50 animate over one second with deceleration, and the rest are set at once. For
     * example, 30 runs the "progress" property through an ObjectAnimator to 30, while 75 jumps
     * straight to 75.
     */
    protected void animateProgressBar(CircularProgressBar progressBar, int progress) {
        try{
            float curProgress = progress;
            if (curProgress<50) {
                ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(progressBar, "progress", curProgress);
                progressAnimator.setDuration(1000);
                progressAnimator.setInterpolator(new DecelerateInterpolator());
                progressAnimator.start();
            }else
            {
                progressBar.setProgress(progress);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebinds the row at the holder's current adapter position, so getItemViewType is asked again
     * and the row can change layout. A listener with no stub is ignored.
     */
    protected void notifyEditionDownloadQueued(com.sollario.readersdk.components.Listeners.EditionDownloadListener dlis) {
        try{
            if(mDownloadListenersMap != null)
            {
                ListenerStub packet = mDownloadListenersMap.get(dlis);
                if(packet!=null)
                {
                    notifyItemChanged((packet.mViewHolder.getAdapterPosition()));
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the percentage and then updates the row's progress views through mHandler; a listener
     * with no stub changes nothing.
     */
    protected void notifyEditionDownloadProgress(com.sollario.readersdk.components.Listeners.EditionDownloadListener dlis, final int progress)
    {
        try{
            if(mDownloadListenersMap != null)
            {
                ListenerStub packet = mDownloadListenersMap.get(dlis);
                if(packet!=null)
                {
                    // The edition is the one stored with the listener when the row was last bound,
                    // and its guid keys the stored progress.
                    EditionStub putativeEdition = packet.mEditionStub;
                    // The value is stored even when the row is not visible, so a later bind can
                    // show it.
                    if(mDownloadProgress!=null&&putativeEdition!=null)
                    {
                        mDownloadProgress.put(putativeEdition.mEditionGuid,progress);
                    }

                    // The holder is only updated while it is still bound to this stub's edition.
                    if(packet.mViewHolder instanceof DownloadingViewHolder
                            && (((DownloadingViewHolder) packet.mViewHolder).downloadButton == null
                            || ((DownloadingViewHolder) packet.mViewHolder).downloadButton.getTag(R.id.tag_editionStub) == packet.mEditionStub))
                    {
                        // The holder and its views are read now, while the view work is posted, so
                        // all posted steps act on the same views.
                        DownloadingViewHolder holder = (DownloadingViewHolder) packet.mViewHolder;
                        final View progressBar = holder.progressBar;
                        final View progressText = holder.progressText;
                        final View indeterminateProgressBar = holder.indeterminateProgressBar;
                        // A negative value means the total size is not yet known: the spinner
                        // shows and the bar and text hide. Any value of 0 or more reverses that.
                        if(progress<0)
                        {
                            //indeterminate
                            if(mHandler != null)
                            {
                                // Nothing is shown when mHandler is null, though the value was
                                // already stored above.
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            if(indeterminateProgressBar instanceof View)
                                            {
                                                indeterminateProgressBar.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            if(progressBar instanceof View)
                                            {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            if(progressText instanceof View)
                                            {
                                                progressText.setVisibility(View.GONE);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        }
                        else
                        {
                            // Four separate posts run in order on the handler: hide the spinner,
                            // set the bar's colour and value, show the text, relabel the button.
                            if(mHandler != null)
                            {
                                //Hide indeterminate
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            if(indeterminateProgressBar instanceof View)
                                            {
                                                indeterminateProgressBar.setVisibility(View.GONE);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                //Progress bar. Set colour and Progress
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            if(progressBar instanceof CircularProgressBar )
                                            {
                                                CircularProgressBar progressControl = (CircularProgressBar) progressBar;
                                                application.mStyleHandler.setProgressColor(progressControl,progress);
                                                // The colour is set before the value, as in
                                                // onBindViewHolder, so the bar draws the new value
                                                // in its new colour.
                                                progressControl.setProgress(progress);

                                                progressBar.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                //Progress Text Show Progress
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            if(progressText instanceof TextView)
                                            {
                                                ((TextView)progressText).setText(progress+"%");
                                                progressText.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                //Change Button to cancel
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // This replaces the "queued" label from bind once a
                                            // real percentage arrives.
                                            holder.downloadButton.setText(R.string.button_cancel);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears all state for the finished download and rebinds its row so it shows as downloaded; a
     * listener with no stub is ignored.
     */
    protected void notifyEditionDownloadFinished(com.sollario.readersdk.components.Listeners.EditionDownloadListener dlis)
    {
        try{
            if(mDownloadListenersMap != null)
            {
                final ListenerStub packet = mDownloadListenersMap.get(dlis);
                if(packet!=null)
                {
                    EditionStub putativeEdition = packet.mEditionStub;
                    // Removed from both maps, so a later bind of the edition registers a new
                    // listener.
                    mDownloadListenersMap.remove(dlis);
                    mDownloadListeners.remove(putativeEdition.mEditionGuid);

                    if(mDownloadProgress!=null&&putativeEdition!=null)
                    {
                        mDownloadProgress.remove(putativeEdition.mEditionGuid);
                    }

                    // Rebinding at the stored position makes getItemViewType choose the plain
                    // layout and the button read "Read".
                    if(mHandler != null)
                    {
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    notifyItemChanged((packet.mPosition));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }


                    //Check Offline Queue, Shift to first edition if so!
                    SharedPreferences prefs = application.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
                    // Runs only when the pref holds this edition's guid; other editions'
                    // completions leave the pref untouched.
                    if(prefs.contains("prefsFileDownloadingEdition")&&prefs.getString("prefsFileDownloadingEdition",null)!=null&&prefs.getString("prefsFileDownloadingEdition",null).equals(putativeEdition.mEditionGuid))
                    {
                        SharedPreferences.Editor editor = prefs.edit();
                        // The record is written under the guid followed by "firstEdition", with
                        // the guid as its value, and the pending entry is removed in the same
                        // commit.
                        editor.putString(putativeEdition.mEditionGuid+"firstEdition",putativeEdition.mEditionGuid);
                        editor.remove("prefsFileDownloadingEdition");
                        editor.commit();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows a failure message unless the download was cancelled, rebinds the row, and clears
     * progress and the pending pref for the edition.
     */
    protected void notifyEditionDownloadFailed(com.sollario.readersdk.components.Listeners.EditionDownloadListener dlis, final DownloaderException exception)
    {
        try{
            if(Consts.isDebug)
            {
                // Logged only in debug builds; exception.error() throws when the exception is
                // null, and the catch then skips all cleanup.
                Log.w("Casey", "Exception: " + exception.error().name());
            }

            if(mDownloadListenersMap != null)
            {
                final ListenerStub packet = mDownloadListenersMap.get(dlis);
                final EditionStub putativeEdition;

                if(packet!=null)
                {
                    // The message and rebind are skipped when the stored holder is not a
                    // downloading holder, though the cleanup below still runs.
                    if(packet.mViewHolder instanceof DownloadingViewHolder)
                    {
                        DownloadingViewHolder holder = (DownloadingViewHolder) packet.mViewHolder;
                        final View progressText = holder.progressText;

                        if(mHandler != null)
                        {
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        //Failed
                                        if (exception!=null&&!exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED))
                                        {
                                            // REQUEST_CANCELLED is left out, so an ordinary cancel
                                            // only refreshes the row with no message.
                                            Toast.makeText(progressText.getContext(), application.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                        }

                                        notifyItemChanged((packet.mPosition));
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    // Only the listener-to-stub entry is removed; the guid's entry in
                    // mDownloadListeners stays, so a later bind reuses that listener as the key
                    // with a new stub.
                    mDownloadListenersMap.remove(dlis);

                    putativeEdition = packet.mEditionStub;
                    if (putativeEdition != null) {
                        if (mDownloadProgress != null) {
                            mDownloadProgress.remove(putativeEdition.mEditionGuid);
                        }

                        //Check Offline Queue, Remove Stub Queue
                        SharedPreferences prefs = application.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
                        // The pending pref is cleared only when it names this edition, as in
                        // notifyEditionDownloadFinished, but no firstEdition record is written.
                        if (prefs.contains("prefsFileDownloadingEdition") && prefs.getString("prefsFileDownloadingEdition", null) != null && prefs.getString("prefsFileDownloadingEdition", null).equals(putativeEdition.mEditionGuid)) {
                            prefs.edit().remove("prefsFileDownloadingEdition").commit();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Base holder with just a cover and title; views missing from the layout stay null, and the
     * adapter checks for them with instanceof.
     */
    public class EditionViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public TextView textView;

        @SuppressWarnings("deprecation")
        public EditionViewHolder(View v)
        {
            super(v);
            try
            {
                //Image View
                imageView = (ImageView)v.findViewById(R.id.edition_imageView);

                //Title Text
                textView = (TextView)v.findViewById(R.id.edition_title);
                // The title colour is tintColour, read from the outer adapter when the holder is
                // built.
                if(textView instanceof TextView) {
                    textView.setTextColor(tintColour);

                    if (mTypeface != null) {
                        textView.setTypeface(mTypeface, Typeface.BOLD);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the download button, a download icon and a cover overlay; downloadButton is a TextView
     * here, and bind casts it to Button only when it is one.
     */
    public class ButtonViewHolder extends EditionViewHolder
    {
        public TextView downloadButton;
        public View downloadIcon;
        public View imageViewCover;

        @SuppressWarnings("deprecation")
        public ButtonViewHolder(View v)
        {
            super(v);
            try
            {
                //Download Icon
                downloadIcon = v.findViewById(R.id.edition_downloadicon);

                //Image View Cover
                imageViewCover = v.findViewById(R.id.edition_imageViewCover);

                //Download Button
                downloadButton = (TextView)v.findViewById(R.id.edition_downloadbutton);

                // The click listener is set here with the value mSavedClickListener has when the
                // holder is built, and bind sets it again.
                if(downloadButton instanceof View)
                {
                    ((View) downloadButton).setOnClickListener(mSavedClickListener);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a circular progress bar and an indeterminate spinner into the layout's progress
     * container; both stay null when the container is missing.
     */
    public class DownloadingViewHolder extends ButtonViewHolder
    {
        public CircularProgressBar progressBar;
        public TextView progressText;
        public RelativeLayout progressContainer;
        public ProgressBar indeterminateProgressBar;

        @SuppressWarnings("deprecation")
        public DownloadingViewHolder(View v)
        {
            super(v);

            try
            {
                //Progress Text
                progressText = (TextView)v.findViewById(R.id.edition_downloadingtext);

                //Progress Bar Container
                progressContainer = (RelativeLayout)v.findViewById(R.id.edition_downloading);

                // Both bars share the same layout params, so they sit in the same centred spot and
                // the progress code shows one while hiding the other.
                if(progressContainer instanceof RelativeLayout)
                {
                    //Add ProgressBar
                    progressBar = new CircularProgressBar(v.getContext(), null);
                    application.mStyleHandler.setProgressColor(progressBar, 0);
                    // The stroke is 8 dp turned into pixels; for example, density 2.0 gives 16
                    // pixels.
                    float scale = v.getContext().getResources().getDisplayMetrics().density;
                    progressBar.setStrokeWidth((int) (8 * scale));
                    progressBar.setShowRemaining(false);

                    //Size ProgressBar
                    int size = (int) v.getContext().getResources().getDimension(R.dimen.section_archive_circularProgress_radius);
                    // The dimension gives both width and height, so the bar is square.
                    RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(size, size);
                    progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                    progressBar.setLayoutParams(progressBarParams);

                    // A maximum of 100 lets the progress value be used directly as a percentage.
                    progressBar.setMax(100);
                    progressContainer.addView(progressBar);
                    progressBar.setVisibility(View.VISIBLE);

                    //Add Indeterminate ProgressBar
                    indeterminateProgressBar = new ProgressBar(v.getContext());
                    // The spinner uses the app's own indeterminate drawable and starts hidden
                    // until a callback reports a negative progress.
                    indeterminateProgressBar.setIndeterminate(true);
                    indeterminateProgressBar.setIndeterminateDrawable(v.getContext().getResources().getDrawable(R.drawable.circularprogressbar_indeterminate));
                    indeterminateProgressBar.setLayoutParams(progressBarParams);
                    progressContainer.addView(indeterminateProgressBar);
                    indeterminateProgressBar.setVisibility(View.GONE);
                }

                //Set Typeface
                if(mTypeface!=null)
                {
                    // progressText is not checked for null here, so a layout without it throws and
                    // the catch leaves the rest of this constructor undone.
                    progressText.setTypeface(mTypeface);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
