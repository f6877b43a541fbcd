/*
 * Fills the reader help layout's title, body and button with translated strings and closes on the
 * button.
 */
package com.sollario.infinitypro.activity;

import android.view.View;
import android.widget.TextView;

import com.sollario.infinitypro.R;

/**
 * The reader's help page: what the reader's buttons do, closed with its button.
 */
public class Activity_HelpScreen_Reader extends Activity_BasicTitleToolbar {

	@Override
	protected int getLayout() {
		return R.layout.activity_helpscreen_reader;
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		// A view missing from the layout throws here, and the catch then skips the rest of the
		// setup.
		try {
			if (mTitle != null) {
				mTitle.setText(proApplication.getTranslatedString(R.string.reader_help_title));
			}
			((TextView) findViewById(R.id.help_text)).setText(proApplication.getTranslatedString(R.string.reader_help_text));
			View close = findViewById(R.id.help_close);
			((TextView) close).setText(proApplication.getTranslatedString(R.string.str_ok));
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The base class's setRotationLock is not called, so whatever it applies is skipped on this
	 * screen.
	 */
	@Override
	protected void setRotationLock() {
	}
}
