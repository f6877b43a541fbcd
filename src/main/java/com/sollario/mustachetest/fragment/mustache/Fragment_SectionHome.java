/*
 * Picks the section model and a fallback flat plan for the home page, then leaves the render to
 * the section fragment's loadContent.
 */
package com.sollario.mustachetest.fragment.mustache;

/**
 * The home page: the first available section rendered from the "Home" flat plan group (else
 * "Sections", else "Default").
 */
public class Fragment_SectionHome extends Fragment_SectionMustache {

    @Override
    public void loadContent() {
        try {
            if (mMustacheApplication.mSectionsHandler.mAvailableSections != null && mMustacheApplication.mSectionsHandler.mAvailableSections.size() > 0) {
                // Replaces any section set earlier. With a null or empty list, the earlier
                // mSection is kept.
                mSection = mMustacheApplication.mSectionsHandler.mAvailableSections.get(0);
            }
            // Fallback plans are looked up only when no plan was set and the config has no "Home"
            // entry. The name still comes from the chosen section, or "Default".
            if (mFlatPlan == null && mMustacheApplication.mAppConfigRoot.mFlatplans.get(getContentType()) == null) {
                mFlatPlan = mMustacheApplication.getFlatPlan("Sections", getContentName());
                if (mFlatPlan == null) {
                    mFlatPlan = mMustacheApplication.getFlatPlan("Default", getContentName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if the lookup threw, so the page still renders whenever mSection is set.
        super.loadContent();
    }

    @Override
    protected String getContentType() {
        return "Home";
    }
}
