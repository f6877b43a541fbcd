/*
 * After the base help screen sets up its views, the help text and title can be upper-cased when
 * the application's mReaderCapitaliseHelp flag is on.
 */
package com.sollario.mustachetest.activity.reader;

import android.widget.TextView;

import com.sollario.infinitypro.activity.Activity_HelpScreen_Reader;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

import java.util.Locale;

/**
 * The reader's help page; with buildFlag_reader_capitaliseHelp its title and text are shown in
 * capitals.
 */
public class Activity_Mixed_ReaderHelpScreen extends Activity_HelpScreen_Reader {

	@Override
	protected void setupViews() {
		super.setupViews();
		try {
			if (MustacheApplication.getInstance().mReaderCapitaliseHelp) {
				TextView helpText = (TextView) findViewById(R.id.help_text);
				// Locale.getDefault() makes the upper-casing follow the device language's case
				// rules.
				helpText.setText(helpText.getText().toString().toUpperCase(Locale.getDefault()));
				// Only the title is null-checked; a missing help_text view throws before this, and
				// the catch leaves the title unchanged.
				if (mTitle != null) {
					mTitle.setText(mTitle.getText().toString().toUpperCase(Locale.getDefault()));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
