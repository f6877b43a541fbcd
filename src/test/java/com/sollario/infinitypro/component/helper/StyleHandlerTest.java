/*
 * Checks that StyleHandler takes its colours from the app resources until setStyles receives a
 * config, after which the config's values apply and the header background also serves as the tint.
 * Also checks its colour helpers: inversion, darkening, bleaching, and text selectors with pressed
 * and disabled states.
 */
package com.sollario.infinitypro.component.helper;

import static org.junit.Assert.assertEquals;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.sollario.infinitypro.BaseTestCase;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.config.AppConfig_Styles;

import org.junit.Test;

/**
 * The app's colours: from the resources until the config's styles are set, then from them; and
 * the colour rules the screens build their states from.
 */
public class StyleHandlerTest extends BaseTestCase {

	@Test
	public void theColoursComeFromTheResourcesUntilTheConfigGivesItsStyles() {
		StyleHandler styles = mApp.mStyleHandler;
		assertEquals(mApp.getResources().getColor(R.color.base_tint), styles.getTintColour());
		assertEquals(mApp.getResources().getColor(R.color.base_headerForeground), styles.getHeaderForegroundColour());

		AppConfig_Styles config = new AppConfig_Styles();
		config.mHeaderBg = Color.GREEN;
		config.mHeaderFore = Color.BLACK;
		config.mAppForeColor = Color.BLUE;
		config.mAppBgColor = Color.YELLOW;
		styles.setStyles(config);

		assertEquals(Color.GREEN, styles.getTintColour());
		assertEquals(Color.GREEN, styles.getHeaderBackgroundColour());
		assertEquals(Color.BLACK, styles.getHeaderForegroundColour());
		assertEquals(Color.BLUE, styles.getAppFontColour());
		assertEquals(Color.YELLOW, styles.getAppBodyColour());
		// The inverted tint follows the new tint: GREEN is 0xFF00FF00, and flipping its RGB gives
		// 0xFFFF00FF, which is MAGENTA.
		assertEquals(Color.MAGENTA, styles.getInvertedTintColour());
	}

	@Test
	public void colourRules() {
		StyleHandler styles = mApp.mStyleHandler;
		// Inversion flips the RGB channels but keeps alpha: blue 0000FF becomes FFFF00 and the
		// 0x80 alpha stays.
		assertEquals(0x80FFFF00, styles.getInvertedColour(0x800000FF));
		// Darkening takes a full red channel of 255 down to 204.
		assertEquals(Color.rgb(204, 0, 0), styles.getDarkerColour(Color.rgb(255, 0, 0)));
		// A factor of 4 lifts red's zero channels to 191, while a factor of 1 leaves the colour as
		// it was.
		assertEquals(Color.rgb(255, 191, 191), styles.bleach(Color.RED, 4f));
		assertEquals(Color.RED, styles.bleach(Color.RED, 1f));

		// The two-colour selector gives the second colour when pressed and the first in any other
		// state. The three-colour one adds a colour for the not-enabled state, written as the
		// negated state_enabled.
		ColorStateList text = styles.selectorText(Color.BLACK, Color.WHITE);
		assertEquals(Color.WHITE, text.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
		assertEquals(Color.BLACK, text.getColorForState(new int[]{}, 0));
		ColorStateList withDisabled = styles.selectorText(Color.BLACK, Color.WHITE, Color.GRAY);
		assertEquals(Color.GRAY, withDisabled.getColorForState(new int[]{-android.R.attr.state_enabled}, 0));
		assertEquals(Color.BLACK, withDisabled.getColorForState(new int[]{android.R.attr.state_enabled}, 0));
	}
}
