/*
 * Base for fragments that list one section's articles, holding the section, its page number, its
 * article list and the click listeners that subclasses pass to their adapters. The page number is
 * saved with the instance state and read back in onActivityCreated, where it is used to fetch that
 * page's articles from the application's section handler. The same method builds a long-click
 * listener that toggles a bookmark on the clicked article. Subclasses supply loading control and a
 * forced refresh.
 */
package com.sollario.infinitypro.fragment.content.section;

import android.os.Bundle;
import android.view.View;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.SectionPage;

import java.util.ArrayList;

public abstract class Fragment_Section extends Fragment_Basic {

    /**
     * Bundle key under which the page number is stored, not a Section object.
     */
    protected static final String ARGS_SECTION = "section";

    public Section mSection;
    public int mPageNumber;
    /**
     * On restore this is reassigned to the restored page's list; otherwise it keeps whatever was
     * set before.
     */
    public ArrayList<Article> mArticles;

    public View.OnClickListener mArticleClickListener;
    protected View.OnLongClickListener mArticleLongClickListener;

    public int mTabHeight;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try{
            // The page number is the only state this class saves; subclasses add their own keys
            // before calling super.
            outState.putInt(ARGS_SECTION, mPageNumber);

            super.onSaveInstanceState(outState);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try{
            if (savedInstanceState != null) {
                mPageNumber = savedInstanceState.getInt(ARGS_SECTION);
                if(application != null && application.mSectionsHandler != null && application.mSectionsHandler.mSectionPages != null) {
                    // If any handler in the chain is missing, or the page is null, mArticles keeps
                    // its current value.
                    SectionPage page = application.mSectionsHandler.mSectionPages.get(mPageNumber);
                    if (page != null) {
                        mArticles = page.articles;
                    }
                }
            }

            // Built on every onActivityCreated, so an adapter must read this field after this
            // point to get a listener.
            mArticleLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //Bookmark.
                    try{
                        // Views carry their Article as the tag; any other tag makes the long click
                        // do nothing.
                        Object tag = v.getTag();
                        if(tag instanceof Article){
                            Article article = (Article)tag;
                            if(!application.mBookmarkHandler.isBookmarked(article)){
                                application.mBookmarkHandler.doBookmark(getActivity(), article);
                            }else{
                                application.mBookmarkHandler.removeBookmark(getActivity(), article);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Returns true even when nothing was toggled, so the long click is always
                    // consumed.
                    return true;
                }
            };
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_section;
    }

    public abstract void cancelLoading(boolean forced);
    public abstract void forceUpdate();
}
