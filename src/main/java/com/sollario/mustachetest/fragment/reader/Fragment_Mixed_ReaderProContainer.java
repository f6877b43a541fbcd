/*
 * Hosts the mixed reader inside the pro reader container, supplying a Mixed_ReaderHelper and a
 * Fragment_Mixed_Reader in place of the defaults. Before the superclass sets up, onActivityCreated
 * checks whether the PDF component carries a certain layout rule, and that flag decides whether
 * the download progress container is padded down by the header height. That padding is applied
 * either when the reader reports its header or 333 ms after content loads. loadTodaysPaper and
 * onActivityResult swap or reload the edition shown by readerFragment. Translations come from the
 * application, with the superclass as the fallback.
 */
package com.sollario.mustachetest.fragment.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.fragment.reader.Fragment_Pro_Reader;
import com.sollario.infinitypro.fragment.reader.Fragment_ReaderProContainer;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.Mixed_ReaderHelper;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

public class Fragment_Mixed_ReaderProContainer extends Fragment_ReaderProContainer {

    protected MustacheApplication mApplication = MustacheApplication.getInstance();
    protected Listeners.Listener_HeaderChanged mUpdateUiListener;

    public Mixed_ReaderHelper mMixedReaderHelper;

    /**
     * True when the PDF component has a non-zero layout rule at index 3; while true, neither the
     * header callback nor loadContent adds top padding to the download progress container.
     */
    protected boolean mIsAnchoredToToolbar = false;

    /**
     * Creates the helper once, on the first call, from the activity, this fragment and the root
     * view. On every call it then re-attaches the current menu update monitor and stores the same
     * instance in mEsReaderHelper, so both fields point at one helper. If anything throws, the
     * superclass helper is returned instead and mEsReaderHelper keeps whatever it held before.
     */
    @Override
    public ReaderHelper getReaderHelper() {
        try {
            if (mMixedReaderHelper == null) {
                mMixedReaderHelper = new Mixed_ReaderHelper(getActivity(), this, (ViewGroup) getView());
            }

            mMixedReaderHelper.mReaderMenuUpdateMonitor = mReaderMenuUpdateMonitor;

            mEsReaderHelper = mMixedReaderHelper;

            return mMixedReaderHelper;
        } catch (Exception e) {
            e.printStackTrace();
            return super.getReaderHelper();
        }
    }

    /**
     * Lets the superclass react first, then closes the helper's select-page dialog; nothing
     * happens if the helper has not been created yet.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);

        if(mMixedReaderHelper != null)
            mMixedReaderHelper.dismissSelectPageDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The anchoring check runs before super.onActivityCreated so mIsAnchoredToToolbar is
        // already set for anything the superclass starts during that call.
        View correctViewComponent = getActivity().findViewById(R.id.reader_pdfComponent);

        if (correctViewComponent != null) {
            try {
                try {
                    // If the component's layout params are not RelativeLayout params the cast
                    // throws, the exception is printed and the flag stays false.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) correctViewComponent.getLayoutParams();

                    if (layoutParams != null) {
                        int[] rules = layoutParams.getRules();

                        if (rules.length >= 3 && rules[3] != 0) {
                            mIsAnchoredToToolbar = true;
                        }
                    }

                } catch (ClassCastException ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected Fragment_Pro_Reader getReaderFragmentType() {
        // Returns null if constructing the reader or its listener throws.
        Fragment_Mixed_Reader fragReader = null;
        try {
            fragReader = new Fragment_Mixed_Reader();

            mUpdateUiListener = new Listeners.Listener_HeaderChanged() {
                @Override
                public void headerLoaded(int headerHeight) {
                    try {

                        // Pads the top of the progress container by the reported header height so
                        // it sits below the header; for example, 120 gives padding (0, 120, 0, 0).
                        // This is skipped when the component is anchored.
                        if (mDownloadProgressBarContainer != null && !mIsAnchoredToToolbar)
                            mDownloadProgressBarContainer
                                    .setPadding(0, headerHeight, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };

            fragReader.mUpdateUiListener = mUpdateUiListener;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragReader;
    }

    @Override
    protected void loadContent() {
        super.loadContent();

        try {
            if (mDownloadProgressBarContainer != null && !mIsAnchoredToToolbar) {
                // After the superclass has loaded, waits 333 ms and then pads the progress
                // container by the reader's action bar height. If readerFragment is not a
                // Fragment_Mixed_Reader, the cast throws inside run and is only printed.
                mDownloadProgressBarContainer.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            int headerHeight = ((Fragment_Mixed_Reader) readerFragment).getActionBarHeight();

                            mDownloadProgressBarContainer
                                    .setPadding(0, headerHeight, 0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 333L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadTodaysPaper() {
        try {
            // The edition currently shown is taken from readerFragment when it has one, otherwise
            // from mSelectedEdition; the publication to look up still prefers mSelectedEdition.
            EditionStub editionStubSelected = mSelectedEdition;

            if (readerFragment != null && readerFragment.mEdition != null) {
                editionStubSelected = readerFragment.mEdition;
            }

            EditionStub pubSource = mSelectedEdition != null ? mSelectedEdition : editionStubSelected;
            final EditionStub editionStub = pubSource != null ? ReaderManager.getDefaultEdition(pubSource.mPubGuid) : null;

            // Loads only when a default edition exists and differs by edition GUID from the
            // current one: current A with default B loads B, while current A with default A does
            // nothing. When loading finishes, the reader and mSelectedEdition switch to it and
            // content reloads with horizontal paging turned off.
            if (editionStub != null && (editionStubSelected == null || !editionStub.mEditionGuid.equals(editionStubSelected.mEditionGuid))) {
                mApplication.loadEdition(getActivity(), editionStub, new Listeners.Listener_SearchLoginComplete() {

                    @Override
                    public void complete() {
                        try {
                            readerFragment.mEdition = editionStub;
                            mSelectedEdition = editionStub;
                            readerFragment.setHorizontalPage(false);
                            readerFragment.loadContent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIn) {
        try {
            // Only a result for request 1008 with RESULT_OK reloads here; any other request code,
            // or 1008 with another result, goes to the superclass.
            if (requestCode == 1008 && resultCode == Activity.RESULT_OK) {
                if (readerFragment != null) {
                    readerFragment.setHorizontalPage(false);
                    readerFragment.loadContent();

                    // A pending page number is converted to a page index and jumped to after the
                    // reload, then reset to -1 so the jump happens only once.
                    if (postLoadPageJump != -1) {
                        readerFragment.jumpToPage(0,
                                readerFragment.findPageIndexByNumber(postLoadPageJump));
                        postLoadPageJump = -1;
                    }
                }
            } else
                super.onActivityResult(requestCode, resultCode, dataIn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getTranslatedString(int id) {
        // Uses the application's translation first; if that throws, the superclass string is used.
        try {
            return mApplication.getTranslatedString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getTranslatedString(id);
    }
}
