package com.sollario.readersdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.res.Configuration;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.fragments.Fragment_ReaderContainer;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;
import com.sollario.readersdk.widgets.ThumbnailsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PagePagerTest extends ReaderTestBase {

	@Test
	public void pagesShowSingleInPortraitAndAsSpreadsInLandscapeWithThumbnails() throws Exception {
		servePages("e1", 5);
		EditionStub edition = new EditionStub();
		edition.mEditionGuid = "e1";
		edition.mPubGuid = "pub-1";
		edition.mName = "Monday";
		Intent intent = new Intent(mApp, FragmentHolderActivity.class)
				.putExtra("loadThisFragment", Fragment_ReaderContainer.class.getName())
				.putExtra("edition", (android.os.Parcelable) edition);
		ActivityController<FragmentHolderActivity> controller = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup();
		FragmentHolderActivity activity = controller.get();

		final Fragment_Infinity_Reader[] reader = new Fragment_Infinity_Reader[1];
		waitFor(() -> {
			reader[0] = (Fragment_Infinity_Reader) activity.getSupportFragmentManager().findFragmentById(R.id.view_readerView_readerFragment);
			return reader[0] != null && reader[0].pageAdapter != null && reader[0].pageAdapter.getCount() == 5;
		});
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
