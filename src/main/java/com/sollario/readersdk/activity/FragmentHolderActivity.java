/*
 * Sets up the toolbar from the intent extras, creates the named fragment on first launch and finds
 * the restored one after recreation. It then passes menu creation, menu clicks and back presses to
 * the fragment when it is a Fragment_Basic. Other fragments get the default handling.
 */
package com.sollario.readersdk.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.objects.FauxMenuItem;
import com.sollario.readersdk.fragments.Fragment_Basic;

/**
 * Shows one reader screen: the fragment class named by the extra "loadThisFragment", given the
 * intent's extras as its arguments, under the title "fragmentTitle". The fragment supplies the
 * options menu and handles its items, and may hold back the back key.
 */
public class FragmentHolderActivity extends AppCompatActivity {

	protected Fragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader_fragmentholder);

		Toolbar toolbar = findViewById(R.id.fragmentHolder_toolbar);
		setSupportActionBar(toolbar);

		// Missing extras become an empty bundle, so the title and back-arrow lookups fall back to
		// null and false.
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		getSupportActionBar().setTitle(extras.getString("fragmentTitle"));
		// The back arrow shows unless "removeBackArrow" is true.
		getSupportActionBar().setDisplayHomeAsUpEnabled(!extras.getBoolean("removeBackArrow", false));

		// After recreation the fragment manager restores the fragment itself. Creating a new one
		// would replace it and lose its state, so the restored one is looked up instead.
		if (savedInstanceState == null) {
			mFragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), extras.getString("loadThisFragment"));
			// A copy of the extras becomes the arguments, so adding or removing keys in one bundle
			// does not change the other.
			mFragment.setArguments(new Bundle(extras));
			// commitNow attaches the fragment synchronously instead of on a later pass.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder_container, mFragment).commitNow();
		} else {
			mFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentHolder_container);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mFragment instanceof Fragment_Basic) {
			Fragment_Basic fragment = (Fragment_Basic) mFragment;
			// -1 means the fragment has no menu resource. setupMenu still runs, on the menu as it
			// stands.
			if (fragment.getMenuLayout() != -1)
				getMenuInflater().inflate(fragment.getMenuLayout(), menu);
			fragment.setupMenu(menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item is wrapped in a FauxMenuItem, and the click is consumed only when the fragment
		// returns true.
		if (mFragment instanceof Fragment_Basic && ((Fragment_Basic) mFragment).processMenuClick(new FauxMenuItem(item)))
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// When canGoBack is false the back press is swallowed and the activity stays open.
		if (mFragment instanceof Fragment_Basic && !((Fragment_Basic) mFragment).canGoBack())
			return;
		super.onBackPressed();
	}
}
