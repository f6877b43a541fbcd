package com.sollario.infinitypro.activity;

import com.sollario.infinitypro.R;

/**
 * The class the legacy splash (Activity_Splashscreen) opens; only what lets that file compile,
 * an empty screen. The app's main screen is mustachetest's MixedMainActivity.
 */
public class MainActivity extends Activity_Basic {

	@Override
	protected int getLayout() {
		return R.layout.fragment_container;
	}
}
