/*
 * onActivityCreated reads the Parcelable list and the page class name. It then sets a
 * FragmentStatePagerAdapter on the child fragment manager that builds each page by reflection, and
 * jumps to the starting position. Without arguments, data or class name, the pager is left with no
 * adapter.
 */
package com.sollario.mustachetest.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollario.mustachetest.R;

import java.util.ArrayList;

/**
 * Pages through a list of items (ARGS_DATA), one page each, starting at ARGS_STARTING_POSITION.
 * Each page is a fragment of the class named in ARGS_ADAPTER_FRAGMENT, given its item under
 * ARGS_DATA in its arguments.
 */
public class Fragment_ViewPager extends Fragment_MustacheBasic
{
    public static final String ARGS_DATA = "data";
    public static final String ARGS_STARTING_POSITION = "startingPosition";
    /**
     * Holds the fully qualified name of a Fragment class with a public no-argument constructor,
     * since pages are created with Fragment.instantiate.
     */
    public static final String ARGS_ADAPTER_FRAGMENT = "adapterFragment";

    protected ViewPager mViewPager;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_viewpager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try
        {
            Bundle args = getArguments();
            if(args == null)
                return;

            final ArrayList<Parcelable> data = args.getParcelableArrayList(ARGS_DATA);
            final String pageClass = args.getString(ARGS_ADAPTER_FRAGMENT);
            if(data == null || pageClass == null)
                return;

            // The child fragment manager is used because the pages live inside this fragment; with
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, and the
            // others stop at started.
            mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
            {
                @Override
                public Fragment getItem(int position)
                {
                    // A new page instance is made each time the adapter asks; the state adapter
                    // may destroy pages away from the current one and rebuild them here.
                    Fragment page = Fragment.instantiate(getActivity(), pageClass);
                    Bundle pageArgs = new Bundle();
                    // The page reads its single item back under ARGS_DATA, the same key that holds
                    // the whole list here.
                    pageArgs.putParcelable(ARGS_DATA, data.get(position));
                    page.setArguments(pageArgs);
                    return page;
                }

                @Override
                public int getCount()
                {
                    return data.size();
                }
            });
            // Set after the adapter so that the position applies to its pages; ViewPager clamps it
            // to the list, so 7 on a 5-item list opens the last page.
            mViewPager.setCurrentItem(args.getInt(ARGS_STARTING_POSITION, 0));
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
