/*
 * Extends the material TabLayout so tabs can be built from a pager adapter's titles or from a
 * plain list of names. It skips empty and repeated names and any name equal to mIgnoreType. Both
 * setup paths rebuild mTabs and end in updateTabStyle, and so do setTypeface and setTextSize, so
 * the style is applied whichever is called last. Styling works by walking the tab views that exist
 * at the time of the call.
 */
package com.sollario.infinitypro.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class TypefaceTabLayout extends TabLayout {
	
	/**
	 * While this is null, updateTabStyle changes nothing, not even the text size.
	 */
	protected Typeface mTypeface;
	/**
	 * 0 means no size is set. setTextSize ignores values of 0 or below, so the size can never be
	 * cleared back to 0.
	 */
	protected float mTextSize = 0;
    /**
     * Tabs created by the most recent setup call, in display order.
     */
    public ArrayList<Tab> mTabs;
    /**
     * A title equal to this is left out; null or empty ignores nothing.
     */
    public String mIgnoreType;

	public TypefaceTabLayout(Context context) {
		super(context);
	}
	
	public TypefaceTabLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@SuppressWarnings("unused")
	public TypefaceTabLayout(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	@Override
	public void setupWithViewPager(ViewPager viewPager) {
		try {
            removeAllTabs();
            // Recreated on each call, so tabs from an earlier setup never remain in the list.
            mTabs = new ArrayList<>();

			PagerAdapter adapter = viewPager.getAdapter();
            ArrayList<CharSequence> seenItems = new ArrayList<>();
            // A pager with no adapter throws here; the catch below swallows it and leaves the
            // layout with no tabs.
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                CharSequence title = adapter.getPageTitle(i);
                // Keeps a title only if it is non-empty, not yet seen and not the ignored name.
                // For example, titles A, A, B with mIgnoreType "B" yield one tab, A.
                if (!TextUtils.isEmpty(title) && !seenItems.contains(title) &&
                        (TextUtils.isEmpty(mIgnoreType) ||
                                (!TextUtils.isEmpty(mIgnoreType) && !mIgnoreType.equals(title)))) {
                    Tab tab = newTab();
                    // The tag keeps the raw title, so an "OVERNIGHTSVIEW" tab can still be found
                    // by tag while it displays "OVERNIGHTS".
                    tab.setTag(title);
                    if (title.equals("OVERNIGHTSVIEW")) {
                        addTab(tab.setText("OVERNIGHTS"));
                    }
                    else {
                        addTab(tab.setText(title));
                    }
                    mTabs.add(tab);
                    seenItems.add(title);
                }
			}

            mTabs.trimToSize();

			updateTabStyle();
		}
		catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Applies the same filtering and renaming as setupWithViewPager, but to a list of names. A
     * null list throws, and the catch swallows it.
     */
    public void setupWithArray(ArrayList<String> tabNames) {
        try {
            removeAllTabs();
            mTabs = new ArrayList<>();
            ArrayList<String> seenItems = new ArrayList<>();
            for (String title : tabNames) {
                if (!TextUtils.isEmpty(title) && !seenItems.contains(title) &&
                        (TextUtils.isEmpty(mIgnoreType) ||
                                (!TextUtils.isEmpty(mIgnoreType) && !mIgnoreType.equals(title)))) {
                    Tab tab = newTab();
                    tab.setTag(title);
                    if (title.equals("OVERNIGHTSVIEW")) {
                        addTab(tab.setText("OVERNIGHTS"));
                    }
                    else {
                        addTab(tab.setText(title));
                    }
                    mTabs.add(tab);
                    seenItems.add(title);
                }
            }

            mTabs.trimToSize();

            updateTabStyle();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public void setTypeface(Typeface typeface) {
		try {
			mTypeface = typeface;
			updateTabStyle();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTextSize(float textSize) {
		if (textSize > 0) {
			try {
				mTextSize = textSize;
				updateTabStyle();
			}
			catch (Exception e) {
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * Treats child 0 as the strip that holds one view per tab, and styles every TextView found
	 * directly inside each tab view. Deeper views are not reached.
	 */
	protected void updateTabStyle() {
		try {
			if (mTypeface != null) {
				int count = getTabCount();
				if (count > 0) {
					ViewGroup vg = (ViewGroup)getChildAt(0);
					for (int j = 0; j < count; j++) {
						View tabViewChild = vg.getChildAt(j);
						if (tabViewChild instanceof ViewGroup) {
							ViewGroup tabViewGroup = (ViewGroup)tabViewChild;
							int tabChildCount = tabViewGroup.getChildCount();
							for (int i = 0; i < tabChildCount; i++) {
								View tabViewGroupChild = tabViewGroup.getChildAt(i);
								if (tabViewGroupChild instanceof TextView) {
									TextView tabViewChildTextView = (TextView)tabViewGroupChild;
                                    if (mTextSize > 0) {
									    tabViewChildTextView.setTextSize(mTextSize);
                                    }
									// Typeface.NORMAL overrides any bold or italic style the tab
									// text had.
									tabViewChildTextView.setTypeface(mTypeface, Typeface.NORMAL);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
