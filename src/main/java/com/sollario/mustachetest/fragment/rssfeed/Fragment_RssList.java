/*
 * Fetches a feed on a pool thread, parses each item or entry element into a title and a link, and
 * lists the titles. onActivityCreated starts the work. download parses into local lists and posts
 * a copy into mTitles and mLinks on mHandler; the worker then posts showItems, so both run in that
 * order on the handler's thread. mTitles and mLinks stay index-aligned, so list position n opens
 * link n. showItems picks between the list and a translated no-items or offline message.
 */
package com.sollario.mustachetest.fragment.rssfeed;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * An RSS feed (the "url" argument) as a list of item titles; a tap opens the item's link
 * through the application.
 */
public class Fragment_RssList extends Fragment_MustacheBasic
{
    protected ListView mListView;
    protected TextView mEmptyText;
    protected View mProgress;

    /**
     * Written only inside download's post on the handler thread. Each title has a link at the same
     * index, though that link may be null.
     */
    protected final ArrayList<String> mTitles = new ArrayList<>();
    protected final ArrayList<String> mLinks = new ArrayList<>();

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_rsslist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.rss_list);
        mEmptyText = (TextView) view.findViewById(R.id.rss_empty);
        mProgress = view.findViewById(R.id.rss_progress);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Items without a link hold null or "", and tapping them does nothing.
                if(!TextUtils.isEmpty(mLinks.get(position)))
                    mMustacheApplication.openUrl(getActivity(), mLinks.get(position));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // With no arguments or no "url", showItems(false) runs at once with empty titles, which
        // shows the error_offline text.
        final String url = getArguments() != null ? getArguments().getString("url") : null;
        if(TextUtils.isEmpty(url))
        {
            showItems(false);
            return;
        }

        ReaderThreadPoolManager.getInstance().addRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                boolean ok = download(url);
                // The runnable removes itself from the pool manager once download returns,
                // whatever the result.
                ReaderThreadPoolManager.getInstance().removeRunnable(this);
                final boolean result = ok;
                // With no handler, showItems is never called for this download.
                if(mHandler != null)
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs after download's own post on the same handler, so mTitles
                            // already holds the new items.
                            showItems(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches and parses the feed's item titles and links; false when it can't be read.
     */
    protected boolean download(String url)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 counts as failure, with no retry.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;

            InputStream is = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser work out the encoding from the stream.
            parser.setInput(is, null);

            final ArrayList<String> titles = new ArrayList<>();
            final ArrayList<String> links = new ArrayList<>();
            // tag holds the open element's name so TEXT events know which field they fill. It is
            // reset at every end tag, so text after a nested element closes is ignored.
            String title = null, link = null, tag = null;
            boolean inItem = false;
            for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                if(event == XmlPullParser.START_TAG)
                {
                    tag = parser.getName();
                    // An item or entry start opens a new record and clears the previous title and
                    // link. A link tag with an href attribute takes that attribute as its value.
                    if("item".equalsIgnoreCase(tag) || "entry".equalsIgnoreCase(tag))
                    {
                        inItem = true;
                        title = null;
                        link = null;
                    }
                    else if(inItem && "link".equalsIgnoreCase(tag) && parser.getAttributeValue(null, "href") != null)
                        link = parser.getAttributeValue(null, "href");
                }
                else if(event == XmlPullParser.TEXT && inItem && tag != null)
                {
                    // Values are appended across TEXT events instead of overwritten. The title is
                    // kept raw and trimmed at the end, while each link piece is trimmed as it
                    // arrives.
                    if("title".equalsIgnoreCase(tag))
                        title = (title == null ? "" : title) + parser.getText();
                    else if("link".equalsIgnoreCase(tag))
                        link = (link == null ? "" : link) + parser.getText().trim();
                }
                else if(event == XmlPullParser.END_TAG)
                {
                    // Closing an item always commits a record. A missing title becomes "", markup
                    // is stripped via Html.fromHtml so a CDATA "<b>News</b>" shows as "News", and
                    // a missing link stays null.
                    if("item".equalsIgnoreCase(parser.getName()) || "entry".equalsIgnoreCase(parser.getName()))
                    {
                        inItem = false;
                        titles.add(title == null ? "" : Html.fromHtml(title.trim()).toString());
                        links.add(link);
                    }
                    tag = null;
                }
            }
            is.close();
            // Copies go into the fields on the handler thread, so the adapter's backing list only
            // changes there. With no handler the parsed items are discarded but true is still
            // returned.
            if(mHandler != null)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized(mTitles)
                        {
                            mTitles.clear();
                            mTitles.addAll(titles);
                            mLinks.clear();
                            mLinks.addAll(links);
                        }
                    }
                });
            }
            // True means the feed was read even if it had no items, which makes showItems show
            // rss_noItems instead of the offline text.
            return true;
        }catch(Exception ex)
        {
            // Network and parse errors end here and return false, shown as the offline message
            // while mTitles is empty.
            ex.printStackTrace();
        }finally
        {
            if(connection != null)
                connection.disconnect();
        }
        return false;
    }

    protected void showItems(boolean downloaded)
    {
        try
        {
            // The download can finish after the fragment is detached, and getString and the views
            // need it attached.
            if(!isAdded())
                return;

            displayView(mProgress, false);
            // Empty titles choose the message: downloaded true gives rss_noItems, false gives
            // error_offline. The resource string itself is the translation key.
            if(mTitles.isEmpty())
            {
                mEmptyText.setText(mMustacheApplication.getTranslatedString(downloaded ? getString(R.string.rss_noItems) : getString(R.string.error_offline)));
                displayView(mEmptyText, true);
            }
            else
            {
                displayView(mEmptyText, false);
                // ArrayAdapter keeps mTitles itself as its backing list.
                mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mTitles));
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
