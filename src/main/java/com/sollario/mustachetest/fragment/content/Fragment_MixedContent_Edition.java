/*
 * Hosts one child fragment for the editions screen, chosen by the template name configured for
 * phone or tablet, and swaps it into R.id.editionFragment_content. loadContent builds the child
 * through a setup method and passes it the refresh flag, then commitFragment does the replace only
 * when the host activity allows commits and this child has not been committed yet; onResume calls
 * commitFragment again so a commit that was held back still happens. If loadContent runs before
 * the fragment is added, the call is stored as a runnable and replayed in onActivityCreated.
 * Header size, theme and activity results are passed on to the child, and the last header is kept
 * so it can be sent again after each commit.
 */
package com.sollario.mustachetest.fragment.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.content.edition.phone.Fragment_Edition_Basic;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Basic;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_Archive;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_ArchiveGrid;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_MultiPublication;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_MultiPublicationTablet;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_Pluto_Phone;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_Pluto_Tablet;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_SaturnContainer;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_SinglePublication;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_SinglePublicationHighlight;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.readersdk.components.statics.ReaderManager;

public class Fragment_MixedContent_Edition extends Fragment_Mixed_Content
{
    /**
     * Child chosen by loadContent; null until a setup method succeeds, and replaced on each
     * successful loadContent call.
     */
    protected Fragment mContentFragment;
    /**
     * Stops commitFragment from committing the same child twice; loadContent resets it to false so
     * a newly built child can be committed.
     */
    protected boolean mHasCommitted;
    /**
     * Deferred loadContent call, recorded while the fragment is not yet added and run once in
     * onActivityCreated; a later deferral overwrites an earlier one, so only the latest isRefresh
     * value is replayed.
     */
    protected Runnable mAfterAddedRunner;

    protected ImageView mToolbarImageView;
    /**
     * Last header passed to updateForHeader(AppConfig_Header); after a commit it is sent in
     * preference to mHeaderHeight.
     */
    protected AppConfig_Header mCurrentHeader;

    /**
     * Last pixel height passed to updateForHeader(int); after a commit it is sent only when no
     * header object is stored and the value is above zero.
     */
    protected int mHeaderHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void init(Activity activity)
    {
        try
        {
            // Theme errors are caught and printed, so init itself never throws.
            this.applyTheme();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void nightModeNeedsUpdate()
    {
    }

    @Override
    public void loadContent(final boolean isRefresh)
    {
        try
        {
            // Before the fragment is attached there is no child fragment manager to commit into,
            // so the call is deferred in the else branch.
            if (isAdded())
            {
                mHasCommitted = false;

                String template;
                // The phone and tablet layouts each have their own template name in the app
                // config.
                if (mMustacheApplication.isPhone)
                {
                    template = mMustacheApplication.mAppConfigRoot.mTemplates.mPhone;
                }
                else
                {
                    template = mMustacheApplication.mAppConfigRoot.mTemplates.mTablet;
                }

                // Names are matched ignoring case; "Archive_A" and "Rainbow" both lead to the
                // archive child, and any other name throws into the outer catch, so nothing is
                // committed and mContentFragment keeps its previous value.
                if(template.equalsIgnoreCase("Luna"))
                {
                    setupSinglePublicationFragment();
                }
                else if(template.equalsIgnoreCase("Sirius"))
                {
                    setupSinglePublicationHighlightFragment();
                }
                else if(template.equalsIgnoreCase("Vulcan"))
                {
                    setupMultiPublicationFragment();
                }
                else if(template.equalsIgnoreCase("Archive_A") || template.equalsIgnoreCase("Rainbow"))
                {
                    setupArchiveFragment();
                }
                else if(template.equalsIgnoreCase("Saturn"))
                {
                    setupSaturnFragment();
                }
                else if(template.equalsIgnoreCase("LaLib"))
                {
                    setupPlutoFragment();
                }
                else
                {
                    throw new Exception("### Fatal Error ### Unknown template: [" + template + "]");
                }

                // A setup method that caught an exception leaves the field unchanged, so on a
                // first load it is still null and the load stops here before any commit.
                if(mContentFragment == null)
                {
                    throw new Exception("### Edition Content fragment is null");
                }

                // Only these two child types take the refresh flag; other children are committed
                // without it.
                if(mContentFragment instanceof Fragment_Edition_Basic)
                {
                    ((Fragment_Edition_Basic)mContentFragment).mIsCoreRefresh = isRefresh;
                }
                else if(mContentFragment instanceof Fragment_MixedEdition_SaturnContainer)
                {
                    ((Fragment_MixedEdition_SaturnContainer)mContentFragment).mIsCoreRefresh = isRefresh;
                }

                // This does nothing if the activity currently disallows commits; onResume calls it
                // again later.
                commitFragment();
            }
            else
            {
                // The runnable re-enters loadContent with the same isRefresh value, and by then
                // isAdded is true, so the normal path runs.
                mAfterAddedRunner = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            loadContent(isRefresh);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void commitFragment()
    {
        try
        {
            // The host activity is cast to Activity_Basic to read its mAllowCommit flag; any
            // exception here, including a failed cast, is caught and printed and nothing is
            // committed.
            if (((Activity_Basic)getActivity()).mAllowCommit && mContentFragment != null && !mHasCommitted)
            {
                FragmentTransaction tx = getChildFragmentManager().beginTransaction();
                // replace removes whatever child the container already held before adding the new
                // one.
                tx.replace(R.id.editionFragment_content, mContentFragment);
                tx.commit();
                mHasCommitted = true;

                // The new child did not exist when the header arrived, so the stored header or
                // height is sent again so that the child can offset its content.
                if(mCurrentHeader != null)
                {
                    updateForHeader(mCurrentHeader);
                }
                else if(mHeaderHeight > 0)
                {
                    updateForHeader(mHeaderHeight);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            // Retries a commit that loadContent could not make earlier; if the child is already
            // committed, mHasCommitted makes this do nothing.
            commitFragment();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            if(mAfterAddedRunner != null)
            {
                // Cleared right after running so a later onActivityCreated does not repeat the
                // load.
                mAfterAddedRunner.run();
                mAfterAddedRunner = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void downloadEditions(final AppConfig_Publication mainPub)
    {
        try
        {
            // The edition download for mainPub's guid starts only when this listener's handled()
            // is called, which happens through the supplements feed setup below rather than right
            // away.
            csf = new Listeners.Listener_CustomSupplementsFeed()
            {
                @Override
                public void handled()
                {
                    ReaderManager.downloadEditions(mainPub.mPublicationGuid);
                }
            };

            mMustacheApplication.configureCustomSupplementsFeeds(mMustacheApplication.mAppConfigRoot, csf);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Each setup method only builds the child and stores it in mContentFragment; the commit
     * happens later in commitFragment.
     */
    protected void setupSinglePublicationFragment()
    {
        try
        {
            mContentFragment = new Fragment_MixedEdition_SinglePublication();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setupSinglePublicationHighlightFragment()
    {
        try
        {
            mContentFragment = new Fragment_MixedEdition_SinglePublicationHighlight();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setupMultiPublicationFragment()
    {
        try
        {
            if(mMustacheApplication.isPhone)
            {
                mContentFragment = new Fragment_MixedEdition_MultiPublication();
            }
            else
            {
                mContentFragment = new Fragment_MixedEdition_MultiPublicationTablet();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setupArchiveFragment()
    {
        try
        {
            if(mMustacheApplication.isPhone)
            {
                mContentFragment = new Fragment_MixedEdition_Archive();
            }
            else
            {
                mContentFragment = new Fragment_MixedEdition_ArchiveGrid();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setupSaturnFragment()
    {
        try
        {
            mContentFragment = new Fragment_MixedEdition_SaturnContainer();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setupPlutoFragment()
    {
        try
        {
            if(mMustacheApplication.isPhone)
            {
                mContentFragment = new Fragment_MixedEdition_Pluto_Phone();
            }
            else
            {
                mContentFragment = new Fragment_MixedEdition_Pluto_Tablet();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void applyTheme()
    {
        try
        {
            // The header image is loaded only when the config and its placeholders exist, the
            // toolbar view is set and the URL is non-empty; otherwise the view is left as it is.
            if(mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mPlaceholders != null)
            {
                if(mToolbarImageView != null)
                {
                    if(!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mPlaceholders.mHeaderImageUrl))
                    {
                        // Any load already running for the view is cancelled, and the view is
                        // tagged with the new URL before the new load starts.
                        MustacheApplication.mImageHandler.cancelLoading(mToolbarImageView);
                        mToolbarImageView.setTag(mMustacheApplication.mAppConfigRoot.mPlaceholders.mHeaderImageUrl);
                        MustacheApplication.mImageHandler.loadImage(mToolbarImageView,
                                mMustacheApplication.mAppConfigRoot.mPlaceholders.mHeaderImageUrl, null);
                    }
                }
            }

            if (rootView != null)
            {
                rootView.setBackgroundColor(mMustacheApplication.getMixedStyleHandler().getAppBodyColour());
            }

            // The two known child types are themed through different method names; other children
            // are not re-themed from here.
            if(mContentFragment instanceof Fragment_Edition_Basic)
            {
                ((Fragment_Edition_Basic)mContentFragment).applyTheme();
            }
            else if(mContentFragment instanceof Fragment_MixedEdition_SaturnContainer)
            {
                ((Fragment_MixedEdition_SaturnContainer)mContentFragment).applyContentTheme();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            if(mContentFragment != null)
            {
                // Results that reach this host are passed on to the current child as well.
                mContentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateForHeader(AppConfig_Header header)
    {
        try
        {
            // Stored before the type check, so commitFragment can send it again to a child
            // committed later.
            this.mCurrentHeader = header;

            if(mContentFragment instanceof com.sollario.mustachetest.component.Listeners.Listener_HeaderChanged) {
                // The configured height is scaled and rounded to pixels, for example mHeight 56 at
                // a scale of 2.0 gives 112 px.
                int heightPx = Math.round(header.mHeight * mScreenDensityScale);
                ((com.sollario.mustachetest.component.Listeners.Listener_HeaderChanged) mContentFragment).headerLoaded(heightPx);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateForHeader(int height)
    {
        try
        {
            // This height is already in pixels and is passed on unchanged, with no scaling.
            this.mHeaderHeight = height;

            if(mContentFragment instanceof com.sollario.mustachetest.component.Listeners.Listener_HeaderChanged) {
                ((com.sollario.mustachetest.component.Listeners.Listener_HeaderChanged) mContentFragment).headerLoaded(height);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public String getHeaderTitle()
    {
        // Always returns null.
        return null;
    }

    @Override
    public String getHeaderType()
    {
        // Always reports the "home" header type.
        return "home";
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_content_editions;
    }

    @Override
    public boolean handleMenuClick(View itemView)
    {
        // Always returns false and handles no menu item.
        return false;
    }
}
