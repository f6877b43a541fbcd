/*
 * Feeds a ViewPager one fragment per page group. The owner fills pageGroups and the page settings
 * in the public fields, and getItem copies them onto each new fragment. Only the first ReaderPage
 * of each entry in a group is read. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged rebuilds all items.
 */
package com.sollario.readersdk.adapters;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.AdvertReaderPage;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;
import com.sollario.readersdk.fragments.subsections.Fragment_Advert;

import java.util.ArrayList;

/**
 * The reader's horizontal pager: one item per page group. A group of one page shows that page, a
 * group of two shows the spread (both PDFs, comma-joined), and an advert group shows the advert.
 */
public class InfinityHorizontalAdapter extends FragmentStatePagerAdapter {

	/**
	 * Outer list: pager positions. Middle list: the pages of one group. Inner list: an entry whose
	 * first element is the page used.
	 */
	public ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups;
	public EditionStub mEdition;
	public boolean isDoublePaged;
	public boolean allowDoubleTapZoom;
	public ViewPager.OnPageChangeListener verticalPageChangeListener;
	public Listeners.ScaleChangeListener scaleChangeListener;
	public View.OnClickListener pageClickListener;

	public InfinityHorizontalAdapter(FragmentManager fm) {
		// Only the visible fragment is resumed, and its neighbours stay started.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager.
		return pageGroups == null ? 0 : pageGroups.size();
	}

	@Override
	public Fragment getItem(int position) {
		ArrayList<ArrayList<ReaderPage>> group = pageGroups.get(position);
		// Expects a non-empty group whose first entry is non-empty, or get throws
		// IndexOutOfBoundsException.
		ReaderPage first = group.get(0).get(0);

		// An advert is recognised by the first page alone, and the rest of the group is ignored.
		if (first instanceof AdvertReaderPage) {
			Fragment_Advert advert = new Fragment_Advert();
			advert.advertReaderPage = (AdvertReaderPage) first;
			return advert;
		}

		StringBuilder pdfUrl = new StringBuilder();
		// Two pages with pdfUrl a.pdf and b.pdf give "a.pdf,b.pdf". A single page gives its URL
		// unchanged.
		for (ArrayList<ReaderPage> page : group) {
			if (pdfUrl.length() > 0)
				pdfUrl.append(",");
			pdfUrl.append(page.get(0).pdfUrl);
		}

		Fragment_InfinityVerticalPage page = getPageFragment();
		page.pdfUrl = pdfUrl.toString();
		// Page metadata comes from the first page only, so a spread is identified by its first
		// page.
		page.readerPage = first;
		page.viewId = first.viewId;
		page.pid = first.pageNum;
		page.mEdition = mEdition;
		// Set from the group size, not from the adapter's isDoublePaged field: a group with more
		// than one page is shown double-paged.
		page.isDoublePaged = group.size() > 1;
		page.horizontalPosition = position;
		// For example, with 5 groups, position 0 gives canGoLeft false and canGoRight true, and
		// position 4 gives the reverse.
		page.canGoLeft = position > 0;
		page.canGoRight = position < getCount() - 1;
		page.allowDoubleTapZoom = allowDoubleTapZoom;
		page.pageClickListener = pageClickListener;
		page.scaleChangeListener = scaleChangeListener;
		return page;
	}

	/**
	 * The fragment that shows one page or spread.
	 */
	protected Fragment_InfinityVerticalPage getPageFragment() {
		// A subclass can return another page fragment here, and getItem configures it the same
		// way.
		return new Fragment_InfinityVerticalPage();
	}

	@Override
	public int getItemPosition(Object object) {
		// Regrouping (orientation) replaces the groups, so every page is rebuilt.
		return PagerAdapter.POSITION_NONE;
	}
}
