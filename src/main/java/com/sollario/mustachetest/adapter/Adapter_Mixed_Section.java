/*
 * Supplies a pager with one fragment per entry of mItems, where each entry is a two-element array
 * of a flat plan and a target (a Section, an Article or a MustacheInterstitial), and the target's
 * type picks the fragment. getItem builds and wires each fragment, handing sections to
 * getSectionFragment, which chooses a layout by design id. Every fragment built or instantiated is
 * stored in registeredFragments under its position. updateContent and updateForHeader later walk
 * that map to push fresh targets or new header heights into live fragments. A fragment only gets
 * the listener values these public fields hold at the moment it is built.
 */
package com.sollario.mustachetest.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollario.infinitypro.fragment.content.section.Fragment_Section;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.fragment.Fragment_Article_NoAccess;
import com.sollario.mustachetest.fragment.Fragment_Mixed_Interstitial;
import com.sollario.mustachetest.fragment.content.sections.neptune.Fragment_MixedSections_NeptunePhone;
import com.sollario.mustachetest.fragment.content.sections.neptune.Fragment_MixedSections_NeptuneTablet;
import com.sollario.mustachetest.fragment.mustache.Fragment_Article;
import com.sollario.mustachetest.fragment.mustache.Fragment_MustacheInterstitial;
import com.sollario.mustachetest.fragment.mustache.Fragment_SectionHome;
import com.sollario.mustachetest.fragment.mustache.Fragment_SectionMustache;
import com.sollario.mustachetest.fragment.ratings.Fragment_Ratings;
import com.sollario.mustachetest.object.MustacheInterstitial;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan_Interstitial;

public class Adapter_Mixed_Section extends Adapter_Mixed_Content {

    //NO ACCCESS STUFF
    public Listeners.Listener_ArticleHandler mArticleHandler;
    /**
     * Given only to the Neptune and Saturn section fragments that getSectionFragment builds.
     */
    public View.OnClickListener mArticleClickListener;
    //MUSTACHE STUFF
    public boolean mHasHomePage;
    /**
     * Copied into each Fragment_MustacheInterstitial that getItem builds when the flat plan is not
     * an interstitial flat plan.
     */
    public Listeners.Listener_MustacheAdvert mMustacheAdvertListener;

    public Adapter_Mixed_Section(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Registering whatever super.instantiateItem returns keeps the map current even for a
        // fragment that getItem did not build in this call.
        Object fragment = super.instantiateItem(container, position);
        try {
            if (fragment instanceof Fragment) {
                registeredFragments.put(position, (Fragment) fragment);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment newFragment = null;

        try {
            // Any entry that is not an Object[], or any position outside mItems, throws here; the
            // catch below then makes getItem return null.
            Object[] mix = (Object[]) mItems.get(position);
            AppConfig_FlatPlan flatPlan = (AppConfig_FlatPlan) mix[0];
            Object target = mix[1];

            // The cast above lets a null mix[0] through, so this check is false only for a null
            // flat plan, and that entry gets no fragment.
            if (flatPlan instanceof AppConfig_FlatPlan) {
                // With mHasHomePage set, position 0 always becomes the home fragment, whatever its
                // target is.
                if (position == 0 && mHasHomePage) {
                    newFragment = getHomeSectionFragment(flatPlan);
                    ((Fragment_SectionHome) newFragment).mArticleHandler = mArticleHandler;
                } else if (target instanceof Section) {
                    newFragment = getSectionFragment(flatPlan, (Section) target);
                } else if (target instanceof Article) {
                    Article article = (Article) target;
                    // Only a protected article, when the app requires login for articles, goes
                    // through the subscription check; any other article opens directly.
                    if (article.Protected && mApplication.mArticlesRequiresLogin) {

                        if (mApplication.mSubscriptionsHelper.canAccessArticles()) {
                            //NON IP - User is logged in and has subscription
                            newFragment = new Fragment_Article();
                            ((Fragment_Article) newFragment).mArticle = article;
                            ((Fragment_Article) newFragment).mFlatPlan = flatPlan;
                        } else {
                            //NON IP - User is either not logged in or doesn't have sub
                            newFragment = new Fragment_Article_NoAccess();
                            ((Fragment_Article_NoAccess) newFragment).mArticle = article;
                        }
                    } else {

                        //NON IP - Article is not protected or no login is required, just show the article
                        newFragment = new Fragment_Article();
                        ((Fragment_Article) newFragment).mArticle = article;
                        ((Fragment_Article) newFragment).mFlatPlan = flatPlan;
                    }
                } else if (target instanceof MustacheInterstitial) {
                    // The same interstitial target yields an advert-backed fragment when its flat
                    // plan is the interstitial subtype, and a Mustache fragment otherwise.
                    if (flatPlan instanceof AppConfig_FlatPlan_Interstitial) {
                        AppConfig_FlatPlan_Interstitial interstitial = (AppConfig_FlatPlan_Interstitial) flatPlan;
                        newFragment = new Fragment_Mixed_Interstitial();
                        ((Fragment_Mixed_Interstitial) newFragment).mInterstitialAd = interstitial.mAdvert;
                    } else {
                        //MUSTACHE INTERSTITIAL
                        newFragment = new Fragment_MustacheInterstitial();
                        ((Fragment_MustacheInterstitial) newFragment).mMustacheAdvertListener = this.mMustacheAdvertListener;
                        ((Fragment_MustacheInterstitial) newFragment).mMustacheInterstitial = (MustacheInterstitial) mix[1];
                    }
                }
            }

            if (newFragment != null) {
                // A height of 0 means no header has been measured yet. In that case the fragment
                // waits for updateForHeader. Section and ratings fragments also get the toolbar
                // height added. For example, a header of 200 and a toolbar of 56 give 256 to them
                // and 200 to the others.
                if (mHeaderHeight > 0 && newFragment instanceof Listeners.Listener_HeaderChanged) {
                    Listeners.Listener_HeaderChanged fragment_headerChanged = (Listeners.Listener_HeaderChanged) newFragment;
                    if ((fragment_headerChanged instanceof Fragment_Section) || (fragment_headerChanged instanceof Fragment_Ratings)) {
                        fragment_headerChanged.headerLoaded(mHeaderHeight + mToolbarHeight);
                    } else {
                        fragment_headerChanged.headerLoaded(mHeaderHeight);
                    }
                }

                registeredFragments.put(position, newFragment);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            newFragment = null;
        }

        return newFragment;
    }

    /**
     * The flat plan is not used here. The home fragment's only wiring is the article handler that
     * getItem sets.
     */
    protected Fragment getHomeSectionFragment(AppConfig_FlatPlan flatPlan) {
        return new Fragment_SectionHome();
    }

    protected Fragment getSectionFragment(AppConfig_FlatPlan mFlatPlan, Section mSection) {
        Fragment section = null;
        try {

            // The design id must match "Neptune" or "Saturn" exactly. A null mDesignId or section
            // name throws, and the catch leaves the result null.
            if (mFlatPlan != null && (
                    mFlatPlan.mDesignId.equals("Neptune") ||
                            mFlatPlan.mDesignId.equals("Saturn")
            )) {

                // A section named exactly "OvernightsView" shows ratings instead of an article
                // list.
                if (mSection.name.equals("OvernightsView")) {
                    section = new Fragment_Ratings();
                } else {

                    // The phone flag picks between two Fragment_Section variants. Both receive the
                    // section's article list and the click listener rather than the Section
                    // itself.
                    Fragment_Section sectionV2 = mApplication.isPhone ? new Fragment_MixedSections_NeptunePhone() : new Fragment_MixedSections_NeptuneTablet();
                    sectionV2.mArticles = mSection.Articles;
                    sectionV2.application = mApplication;
                    sectionV2.mArticleClickListener = mArticleClickListener;
                    section = sectionV2;
                }

            } else {
                section = new Fragment_SectionMustache();
                ((Fragment_SectionMustache) section).mArticleHandler = mArticleHandler;
                ((Fragment_SectionMustache) section).mSection = mSection;
                ((Fragment_SectionMustache) section).mFlatPlan = mFlatPlan;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return section;
    }

    @Override
    public void updateContent() {
        super.updateContent();
        try {

            // Each key in registeredFragments is a pager position. It indexes mItems again to
            // fetch that page's current target.
            int count = registeredFragments.size();

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    int index = registeredFragments.keyAt(i);
                    Fragment fragment = registeredFragments.get(index);
                    if (fragment != null) {
                        try {
                        // An exception at one position is printed, and the loop goes on with the
                        // fragments after it.
                        Object[] mix = (Object[]) mItems.get(index);
                        Object target = mix[1];

                        // The home check sits inside the Mustache branch. The home fragment is
                        // reloaded without being handed a Section, while every other Mustache
                        // section gets the new target first.
                        if (fragment instanceof Fragment_SectionMustache) {
                            if (fragment instanceof Fragment_SectionHome) {
                                ((Fragment_SectionMustache)fragment).loadContent();
                            } else {
                                ((Fragment_SectionMustache) fragment).mSection = (Section) target;
                                ((Fragment_SectionMustache) fragment).loadContent();
                            }
                        } else if (fragment instanceof Fragment_Article) {
                            ((Fragment_Article) fragment).mArticle = (Article) target;
                            ((Fragment_Article) fragment).loadContent();
                        } else if (fragment instanceof Fragment_Article_NoAccess) {
                            ((Fragment_Article_NoAccess) fragment).mArticle = (Article) target;
                            ((Fragment_Article_NoAccess) fragment).loadContent();
                        } else if (fragment instanceof Fragment_Section) {
                            ((Fragment_Section) fragment).mArticles = ((Section) target).Articles;
                            ((Fragment_Section) fragment).forceUpdate();
                        }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            Object[] mix = (Object[]) mItems.get(position);
            if (mix[1] instanceof Section) {
                // Section tabs show the section name, upper-cased unless the app uses the config's
                // own formatting; "News" becomes "NEWS". Any other target falls back to the
                // parent's title.
                return mApplication.mUseConfigTabTextFormatting ? ((Section) mix[1]).name : ((Section) mix[1]).name.toUpperCase();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getPageTitle(position);
    }

    public Fragment getRegisteredFragment(int position) {
        try {
            // Returns null when nothing has been registered yet or when the position has no
            // fragment.
            if (registeredFragments != null && registeredFragments.size() > 0) {
                return registeredFragments.get(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void updateForHeader(int headerHeight, int toolbarHeight) {
        try {
            // Storing the heights lets getItem apply them to fragments created after this call.
            mHeaderHeight = headerHeight;
            mToolbarHeight = toolbarHeight;

            int count = registeredFragments.size();
            for (int i = 0; i < count; i++) {
                Fragment fragment = registeredFragments.valueAt(i);

                if (fragment instanceof Listeners.Listener_HeaderChanged) {
                    Listeners.Listener_HeaderChanged fragment_headerChanged = (Listeners.Listener_HeaderChanged) fragment;
                    // Unlike getItem, there is no check for a zero height here, so every listener
                    // fragment is told the new value. The same rule adds the toolbar height for
                    // section and ratings fragments.
                    if ((fragment instanceof Fragment_Section) || (fragment instanceof Fragment_Ratings)) {
                        fragment_headerChanged.headerLoaded(headerHeight + toolbarHeight);
                    } else {
                        fragment_headerChanged.headerLoaded(headerHeight);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
