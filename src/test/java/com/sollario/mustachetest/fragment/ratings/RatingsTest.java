/*
 * Opens the ratings screens from the main screen's toolbar against the served content and checks
 * what they list. The ratings RecyclerView is measured and laid out by hand before its text is
 * searched, and texts() dumps all the text on the top screen into failure messages. The second
 * test deletes the overnight ratings file from a copied content folder to check that the weekly
 * ratings still show.
 */
package com.sollario.mustachetest.fragment.ratings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.MixedMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RatingsTest {

    AppStart mStart;

    @After
    public void tearDown() {
        if (mStart != null)
            mStart.stop();
    }

    /**
     * Sized to 720 by 1280 pixels, which is 360 by 640 dp at the xhdpi density the class is
     * configured with. A RecyclerView creates its row views only in a layout pass, so without one
     * there would be no rows to search.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * Joins the text of every TextView under v depth-first, each followed by a bar; a group
     * holding TextViews A and B gives A|B|.
     */
    static String texts(View v) {
        if (v instanceof android.widget.TextView)
            return ((android.widget.TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The header's ratings item lists the server's overnight and weekly ratings; a tapped one shows its figures. */
    @Test
    public void theRatingsListOpensARatingWithItsFigures() throws Exception {
        mStart = new AppStart();
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        assertNotNull("the start reached no main screen", main);
        mStart.passStartQuestions();

        ViewGroup right = main.findViewById(R.id.toolbar_right);
        // The second view in the toolbar's right-hand group is taken to be the ratings item.
        right.getChildAt(1).performClick();
        Activity list = mStart.follow(a -> a instanceof Activity_Mixed_FragmentHolderPro
                && a.findViewById(R.id.ratings_recyclerview) != null
                && ((RecyclerView) a.findViewById(R.id.ratings_recyclerview)).getAdapter() != null
                && AppStart.findText(laidOut(a.findViewById(R.id.ratings_recyclerview)), "Overnights", false) != null, 20_000);
        assertNotNull("the ratings list did not show: " + texts(mStart.top().getWindow().getDecorView()), list);
        RecyclerView ratings = list.findViewById(R.id.ratings_recyclerview);
        System.out.println("[ratings] " + ratings.getAdapter().getItemCount());

        // The first row exists only because laidOut ran inside the follow condition above.
        ratings.getChildAt(0).performClick();
        // a != list keeps the list screen itself, also a fragment holder, from matching.
        Activity rating = mStart.follow(a -> a != list && a instanceof Activity_Mixed_FragmentHolderPro
                && AppStart.findText(a.getWindow().getDecorView(), "Evening News", false) != null, 20_000);
        assertNotNull("the rating did not show its figures: " + texts(mStart.top().getWindow().getDecorView()), rating);
    }

    /** With the overnights feed missing on the server, the list still shows the weekly ratings it got. */
    @Test
    public void theWeeklyRatingsShowWhenTheOvernightsFail() throws Exception {
        java.io.File content = AppStart.copyOfContent(java.nio.file.Files.createTempDirectory("content").toFile());
        // assertTrue on the delete makes sure the file was there, so the test really runs without
        // the overnights feed.
        assertTrue(new java.io.File(content, "ratings/overnights.json").delete());
        mStart = new AppStart(content);
        MixedMainActivity main = mStart.launch(MixedMainActivity.class, 120_000);
        mStart.passStartQuestions();

        ((ViewGroup) main.findViewById(R.id.toolbar_right)).getChildAt(1).performClick();
        Activity list = mStart.follow(a -> a instanceof Activity_Mixed_FragmentHolderPro
                && a.findViewById(R.id.ratings_recyclerview) != null
                && ((RecyclerView) a.findViewById(R.id.ratings_recyclerview)).getAdapter() != null
                && ((RecyclerView) a.findViewById(R.id.ratings_recyclerview)).getAdapter().getItemCount() > 0, 20_000);
        assertNotNull("the weekly ratings did not show: " + texts(mStart.top().getWindow().getDecorView()), list);
    }
}
