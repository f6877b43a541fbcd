/*
 * The owner sets mArticle before the activity is created. onCreateView binds the headline, message
 * and button and sets the button's click handler, and onActivityCreated calls loadContent to fill
 * them with the headline and the translated strings.
 */
package com.sollario.mustachetest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.R;

/**
 * Stands in for a protected article the reader may not open: its headline, the no-access message
 * and a button to the login (request 1010, after which the article pager reloads).
 */
public class Fragment_Article_NoAccess extends Fragment_MustacheBasic
{
    /**
     * Must be set before onActivityCreated; otherwise nothing is shown until loadContent is called
     * again.
     */
    public Article mArticle;

    protected TextView mHeadline;
    protected TextView mMessage;
    protected Button mSubscribeButton;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_article_noaccess;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding failures such as a missing id are caught, so the inflated view is still
        // returned.
        try
        {
            mHeadline = (TextView) view.findViewById(R.id.noAccess_headline);
            mMessage = (TextView) view.findViewById(R.id.noAccess_message);
            mSubscribeButton = (Button) view.findViewById(R.id.noAccess_subscribeButton);
            mSubscribeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the login with request code 1010.
                    mMustacheApplication.showLogin(getActivity(), null, 1010);
                }
            });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        loadContent();
    }

    /**
     * Public so the owner can refill the views after setting mArticle later; it does nothing until
     * the views exist and an article is set.
     */
    public void loadContent()
    {
        try
        {
            if(mHeadline != null && mArticle != null)
            {
                mHeadline.setText(mArticle.Headline);
                mMessage.setText(mMustacheApplication.getTranslatedString(R.string.dialog_noAccess_message));
                mSubscribeButton.setText(mMustacheApplication.getTranslatedString(R.string.articles_noAccess_subscribe));
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
