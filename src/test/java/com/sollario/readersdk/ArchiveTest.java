/*
 * Checks the edition archive grid and its month filter. A route serves three editions and narrows
 * them by a month query parameter. The test loads the list and opens the archive fragment in
 * FragmentHolderActivity. It then picks a March date in the selector's date picker and expects the
 * grid to shrink to the two March editions. Finally it clears the filter with the dialog's neutral
 * button and expects all three again.
 */
package com.sollario.readersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.subsections.Fragment_EditionArchiveWithSelector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ArchiveTest extends ReaderTestBase {

	@Test
	public void theArchiveGridListsTheEditionsAndFiltersThemByMonth() throws Exception {
		final String[] all = {
				edition("e3", "pub-1", "Thursday", "14/03/2024"),
				edition("e2", "pub-1", "Saturday", "02/03/2024"),
				edition("e1", "pub-1", "Tuesday", "20/02/2024") };
		mServer.route("/reader/editions", q -> {
			// The month's editions for ?pubguid=..&month=dd/MM/yy, else all of them.
			String month = q.containsKey("month") ? "/" + q.get("month").substring(3, 5) + "/20" + q.get("month").substring(6) : "";
			List<String> editions = new ArrayList<>();
			for (String e : all)
				if (e.contains(month + "\""))
					editions.add(e);
			return ("{\"editions\":[" + String.join(",", editions) + "]}").getBytes();
		});
		ReaderManager.downloadEditions("pub-1");
		// The archive screen is opened only after the download has stored pub-1's stubs.
		waitFor(() -> ReaderManager.mEditionStubs.get("pub-1") != null);

		Intent intent = new Intent(mApp, FragmentHolderActivity.class)
				.putExtra("loadThisFragment", Fragment_EditionArchiveWithSelector.class.getName())
				.putExtra("PUBLICATIONGUID", "pub-1")
				.putExtra("showSelector", true);
		FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
		RecyclerView grid = activity.findViewById(R.id.recyclerView);
		assertEquals(3, grid.getAdapter().getItemCount());

		activity.findViewById(R.id.selector_textView).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
		// Day 5 appears in the request below as month=05/03/24.
		picker.updateDate(2024, Calendar.MARCH, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> grid.getAdapter().getItemCount() == 2);
		assertTrue(mServer.mRequests.contains("/reader/editions?pubguid=pub-1&month=05/03/24"));

		activity.findViewById(R.id.selector_textView).performClick();
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> grid.getAdapter().getItemCount() == 3);
	}

	/**
	 * Depth-first search of the view tree that returns the first view of the given type, or null
	 * if there is none.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
