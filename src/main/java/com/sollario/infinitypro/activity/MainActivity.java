package com.sollario.infinitypro.activity;

import com.sollario.infinitypro.R;

/**
 * The screen the legacy splash (Activity_Splashscreen) opens. It holds only the toolbar; the app's
 * own main screen is mustachetest's MixedMainActivity.
 */
public class MainActivity extends Activity_BasicTitleToolbar {

	@Override
	protected int getLayout() {
		return R.layout.activity_main_base;
	}
}
