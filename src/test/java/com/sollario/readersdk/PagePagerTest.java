package com.sollario.readersdk;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;
import com.sollario.readersdk.widgets.ThumbnailsView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PagePagerTest extends ReaderTestBase {

	@Test
	public void pagesShowSingleInPortraitAndAsSpreadsInLandscapeWithThumbnails() throws Exception {
		ActivityController<FragmentHolderActivity> controller = openReader(stub("e1", "Monday"), 5);
		FragmentHolderActivity activity = controller.get();
		final Fragment_Infinity_Reader[] reader = { reader(controller) };
		assertEquals(5, reader[0].pageAdapter.getCount());
		assertEquals("3", reader[0].getPageNumber(2));
		RecyclerView thumbs = (RecyclerView) ((ThumbnailsView) activity.findViewById(R.id.readerFragment_thumbnailsContainer)).getChildAt(1);
		assertEquals(5, thumbs.getAdapter().getItemCount());

		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		waitFor(() -> reader[0].pageAdapter.getCount() == 3);

		// The cover alone, then facing pages: 1 | 2 & 3 | 4 & 5.
		assertEquals(1, reader[0].pageAdapter.pageGroups.get(0).size());
		assertEquals(2, reader[0].pageAdapter.pageGroups.get(1).size());
		assertEquals("2 & 3", reader[0].getPageNumber(1));
		assertEquals("4 & 5", reader[0].getPageNumber(2));
		assertEquals(3, thumbs.getAdapter().getItemCount());
	}
}
