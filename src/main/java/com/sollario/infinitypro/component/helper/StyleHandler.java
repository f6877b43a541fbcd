/*
 * Supplies the app's colours and typefaces and builds the state-dependent drawables and colour
 * lists used to style views. The colour getters read the config styles once setStyles has stored
 * them, and otherwise fall back to the base_* colour resources, so the same call can return
 * different colours before and after setStyles. The view helpers mostly derive a pressed colour
 * from getTintColour through bleach, getInvertedColour or getDarkerColour, then pass it to the
 * selector builders. Several helpers catch and log their own exceptions, leaving the view
 * unchanged on failure.
 */
package com.sollario.infinitypro.component.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.config.AppConfig_Styles;
import com.sollario.infinitypro.widget.CircularProgressBar;

/**
 * Colours and typefaces of the app. Until setStyles is given the config's styles, the colours come
 * from the base_* colour resources.
 */
public class StyleHandler {

	protected InfinityProApplication mApplication;

	/**
	 * Null until setStyles receives non-null styles; every config-backed colour getter branches on
	 * it.
	 */
	public AppConfig_Styles mStyles;

	/**
	 * A null typeface leaves the view's current font in the apply methods. setStyles sets only
	 * mAppTypeface.
	 */
	public Typeface mAppTypeface;
	public Typeface mHeadlineTypeface;
	public Typeface mBodyTypeface;

	/**
	 * All three font colours start as base_appForeground, and setStyles sets all three to the
	 * config's app foreground colour.
	 */
	public int mAppFontColour;
	public int mHeadlineFontColour;
	public int mBodyFontColour;

	public StyleHandler(InfinityProApplication application) {
		mApplication = application;
		try {
			// A failure here is logged and leaves the font colours at 0, fully transparent.
			mAppFontColour = application.getResources().getColor(R.color.base_appForeground);
			mHeadlineFontColour = mAppFontColour;
			mBodyFontColour = mAppFontColour;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Takes the config's colours, and its app font when the font file is in the assets. */
	public void setStyles(AppConfig_Styles styles) {
		try {
			// mStyles is stored before the null check, so passing null sends the getters back to
			// the resource colours. The font colours keep their last values.
			mStyles = styles;
			if (styles == null) {
				return;
			}
			mAppFontColour = styles.mAppForeColor;
			mHeadlineFontColour = styles.mAppForeColor;
			mBodyFontColour = styles.mAppForeColor;
			if (styles.mAppFont != null && !TextUtils.isEmpty(styles.mAppFont.mFontName)) {
				try {
					// createFromAsset throws when the asset is missing, leaving mAppTypeface at
					// its previous value.
					mAppTypeface = Typeface.createFromAsset(mApplication.getAssets(), convertTypefaceNameToAssetPath(styles.mAppFont.mFontName));
				} catch (Exception e) {
					// No such font in the assets: the system font stays.
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** "Georgia Bold" → "fonts/Georgia-Bold.ttf". */
	public String convertTypefaceNameToAssetPath(String typefaceName) {
		// Only spaces are replaced, after trimming. A name containing any dot counts as having an
		// extension, so "Georgia.otf" only gains the fonts/ prefix.
		String name = typefaceName.trim().replace(' ', '-');
		if (!name.contains(".")) {
			name = name + ".ttf";
		}
		return "fonts/" + name;
	}

	//region colours

	protected int getResourceColour(int resId) {
		return mApplication.getResources().getColor(resId);
	}

	public int getTintColour() {
		if (mStyles != null) {
			// With styles present, the tint is the header background colour, not a separate
			// setting.
			return mStyles.mHeaderBg;
		}
		return getResourceColour(R.color.base_tint);
	}

	public int getInvertedTintColour() {
		return getInvertedColour(getTintColour());
	}

	public int getHeaderBackgroundColour() {
		if (mStyles != null) {
			return mStyles.mHeaderBg;
		}
		return getResourceColour(R.color.base_headerBackground);
	}

	public int getHeaderForegroundColour() {
		if (mStyles != null) {
			return mStyles.mHeaderFore;
		}
		return getResourceColour(R.color.base_headerForeground);
	}

	public int getAppFontColour() {
		return mAppFontColour;
	}

	public int getHeadlineFontColour() {
		return mHeadlineFontColour;
	}

	public int getAppBodyColour() {
		if (mStyles != null) {
			return mStyles.mAppBgColor;
		}
		return getResourceColour(R.color.base_appBackground);
	}

	public int getScrollerForegroundColour() {
		if (mStyles != null) {
			return mStyles.mScrollerForeColor;
		}
		// Without styles, the scroller follows the header colours.
		return getHeaderForegroundColour();
	}

	public int getScrollerBackgroundColour() {
		if (mStyles != null) {
			return mStyles.mScrollerBgColor;
		}
		return getHeaderBackgroundColour();
	}

	/** The colour with its brightness cut to 80 %. */
	public int getDarkerColour(int colour) {
		float[] hsv = new float[3];
		Color.colorToHSV(colour, hsv);
		// Only the value channel is scaled, so hue and saturation stay; for example, a value of
		// 1.0 becomes 0.8, and black stays black.
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(colour), hsv);
	}

	/** Each channel turned to 255 minus itself; alpha kept. */
	public int getInvertedColour(int colour) {
		// For example, 0xFF336699 becomes 0xFFCC9966.
		return Color.argb(Color.alpha(colour), 255 - Color.red(colour), 255 - Color.green(colour), 255 - Color.blue(colour));
	}

	/** Moves each channel towards white by (amount - 1) / amount of the distance; amount 1 keeps it. */
	public int bleach(int colour, float amount) {
		// Amounts of 1 or less, including 0 and negatives, return the colour unchanged, which also
		// keeps 1f / amount from dividing by 0.
		if (amount <= 1f) {
			return colour;
		}
		// Amount 2 keeps half the distance to white. For example, red 100 becomes 255 - 155 * 0.5
		// = 177.5, truncated to 177.
		float keep = 1f / amount;
		return Color.argb(Color.alpha(colour),
				(int) (255 - (255 - Color.red(colour)) * keep),
				(int) (255 - (255 - Color.green(colour)) * keep),
				(int) (255 - (255 - Color.blue(colour)) * keep));
	}

	//endregion

	//region selectors

	public ColorStateList selectorText(int normalColour, int pressedColour) {
		// A ColorStateList takes the first row that matches, so the empty set must come last as
		// the catch-all.
		return new ColorStateList(
				new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected}, new int[]{}},
				new int[]{pressedColour, pressedColour, normalColour});
	}

	public ColorStateList selectorText(int normalColour, int pressedColour, int disabledColour) {
		// The minus sign negates the attribute, so the first row matches any disabled view and
		// wins over pressed.
		return new ColorStateList(
				new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected}, new int[]{}},
				new int[]{disabledColour, pressedColour, pressedColour, normalColour});
	}

	/** A state given as -1 (not set) keeps the normal colour. */
	public ColorStateList selectorText(int normalColour, int pressedColour, int disabledColour, int checkedColour) {
		// As an int, -1 is also opaque white (0xFFFFFFFF), so white passed for these states is
		// taken as not set.
		pressedColour = pressedColour == -1 ? normalColour : pressedColour;
		disabledColour = disabledColour == -1 ? normalColour : disabledColour;
		checkedColour = checkedColour == -1 ? normalColour : checkedColour;
		// Checked comes before selected, so a view that is both checked and selected shows the
		// checked colour.
		return new ColorStateList(
				new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_checked}, new int[]{android.R.attr.state_selected}, new int[]{}},
				new int[]{disabledColour, pressedColour, checkedColour, pressedColour, normalColour});
	}

	public ColorStateList selectorTextDisabled(int normalColour, int pressedColour, int disabledColour) {
		return selectorText(normalColour, pressedColour, disabledColour);
	}

	protected Drawable shape(int colour, boolean isRound, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(colour);
		if (isRound) {
			// The radius is in dp and is scaled by display density; for example, 4 at density 2
			// gives 8 px. A radius of 0 or less uses a fixed 1000 px, which fully rounds the ends
			// of views narrower than 2000 px.
			drawable.setCornerRadius(radius > 0 ? radius * mApplication.getResources().getDisplayMetrics().density : 1000f);
		}
		return drawable;
	}

	public StateListDrawable selectorBackgroundColor(int normalColour, int pressedColour) {
		return selectorBackgroundColor(normalColour, pressedColour, false);
	}

	public StateListDrawable selectorBackgroundColor(int normalColour, int pressedColour, boolean isRound) {
		return selectorBackgroundColor(normalColour, pressedColour, isRound, 0);
	}

	public StateListDrawable selectorBackgroundColor(int normalColour, int pressedColour, boolean isRound, float radius) {
		StateListDrawable drawable = new StateListDrawable();
		// Each state gets its own shape instance, and pressed and selected share the pressed
		// colour.
		drawable.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColour, isRound, radius));
		drawable.addState(new int[]{android.R.attr.state_selected}, shape(pressedColour, isRound, radius));
		drawable.addState(new int[]{}, shape(normalColour, isRound, radius));
		return drawable;
	}

	public StateListDrawable selectorBackgroundColor(int normalColour, int pressedColour, int disabledColour, int checkedColour) {
		StateListDrawable drawable = new StateListDrawable();
		// These are square ColorDrawables, unlike the shape overloads. Checked shows only when the
		// view is neither disabled nor pressed.
		drawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(disabledColour));
		drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColour));
		drawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(checkedColour));
		drawable.addState(new int[]{}, new ColorDrawable(normalColour));
		return drawable;
	}

	public Drawable selectorBackgroundColor(int normalColour, int pressedColour, int disabledColour, boolean isRound, float radius) {
		StateListDrawable drawable = new StateListDrawable();
		// This overload has no selected state, so a selected view shows the normal colour.
		drawable.addState(new int[]{-android.R.attr.state_enabled}, shape(disabledColour, isRound, radius));
		drawable.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColour, isRound, radius));
		drawable.addState(new int[]{}, shape(normalColour, isRound, radius));
		return drawable;
	}

	//endregion

	//region views

	/**
	 * A pressed-state background: the tint when pressed, else transparent, or white when usesWhite.
	 * isInverted swaps the tint for its inverse.
	 */
	public void applyBackground(View view, boolean isInverted, boolean usesWhite) {
		applyBackground(view, isInverted, usesWhite, false);
	}

	public void applyBackground(View view, boolean isInverted, boolean usesWhite, boolean isCard) {
		try {
			// The pressed colour is either the inverted tint or the tint halfway to white; for
			// example, a red channel of 200 becomes 227.
			int pressed = isInverted ? getInvertedTintColour() : bleach(getTintColour(), 2f);
			// usesWhite wins over isCard.
			int normal = usesWhite ? Color.WHITE : (isCard ? getAppBodyColour() : Color.TRANSPARENT);
			view.setBackground(selectorBackgroundColor(normal, pressed));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void applyBackground(View view, int foregroundColour, int backgroundColour, boolean isRound) {
		applyBackground(view, foregroundColour, backgroundColour, isRound, 0);
	}

	public void applyBackground(View view, int foregroundColour, int backgroundColour, boolean isRound, float radius) {
		try {
			// foregroundColour becomes the pressed colour and backgroundColour the normal one.
			view.setBackground(selectorBackgroundColor(backgroundColour, foregroundColour, isRound, radius));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void applyBackgroundSelected(View view, boolean isInverted) {
		applyBackgroundSelected(view, isInverted ? getInvertedTintColour() : getTintColour(), false);
	}

	public void applyBackgroundSelected(View view, int selectedColour, boolean isRound) {
		try {
			// Transparent normally; the colour shows only while the view is pressed or selected.
			view.setBackground(selectorBackgroundColor(Color.TRANSPARENT, selectedColour, isRound));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A tab's colours: the highlight pair when checked or pressed, else the normal pair. */
	public void applyTabColour(View view, int highlightBackground, int background, int highlightForeground, int foreground) {
		try {
			StateListDrawable drawable = new StateListDrawable();
			// Checked comes first so a checked tab stays highlighted. The text colour list follows
			// the same order and is applied only to TextViews.
			drawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(highlightBackground));
			drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(highlightBackground));
			drawable.addState(new int[]{}, new ColorDrawable(background));
			view.setBackground(drawable);
			if (view instanceof TextView) {
				((TextView) view).setTextColor(new ColorStateList(
						new int[][]{new int[]{android.R.attr.state_checked}, new int[]{android.R.attr.state_pressed}, new int[]{}},
						new int[]{highlightForeground, highlightForeground, foreground}));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void applyHeadlineColour(TextView textView) {
		textView.setTextColor(mHeadlineFontColour);
		if (mHeadlineTypeface != null) {
			textView.setTypeface(mHeadlineTypeface);
		}
	}

	public void applyBodyColour(TextView textView) {
		textView.setTextColor(mBodyFontColour);
		if (mBodyTypeface != null) {
			textView.setTypeface(mBodyTypeface);
		}
	}

	public void applyAppFont(TextView textView) {
		if (mAppTypeface != null) {
			textView.setTypeface(mAppTypeface);
		}
	}

	public void applyTint(Drawable drawable) {
		if (drawable != null) {
			// mutate keeps the filter off other drawables from the same resource. SRC_IN recolours
			// every visible pixel while keeping its alpha.
			drawable.mutate().setColorFilter(getTintColour(), PorterDuff.Mode.SRC_IN);
		}
	}

	/** A round dot in the tint, or in the given colour. */
	public Drawable createDrawable(Context context) {
		return createDrawable(context, getTintColour());
	}

	public Drawable createDrawable(Context context, int colour) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(colour);
		// The dot is 12 dp across; for example, 36 px at density 3.
		int size = (int) (12 * context.getResources().getDisplayMetrics().density);
		drawable.setSize(size, size);
		return drawable;
	}

	/** Colours a progress ring with the tint and shows the given progress. */
	public void setProgressColor(CircularProgressBar progressBar, int progress) {
		try {
			// The second colour passed is the tint moved two thirds of the way to white.
			progressBar.setColours(getTintColour(), bleach(getTintColour(), 3f));
			progressBar.setProgress(progress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

		/** A button in the given colours, round or square, with the app font. */
	public void modifyButtonStyleToGeneric(TextView textView, int backgroundColour, int fontColour, boolean isRound) {
		try {
			// The pressed background is the colour at 80 % brightness, while the text colour stays
			// the same in every state.
			textView.setBackground(selectorBackgroundColor(backgroundColour, getDarkerColour(backgroundColour), isRound));
			textView.setTextColor(selectorText(fontColour, fontColour));
			applyAppFont(textView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void modifyButtonStyleToGeneric(TextView textView, int backgroundColour, int fontColour) {
		modifyButtonStyleToGeneric(textView, backgroundColour, fontColour, false);
	}

	/** Shows the named drawable resource, tinted. */
	public void applyResourceWithTint(ImageView imageView, String resourceName, int tintColour) {
		try {
			// getIdentifier returns 0 for an unknown name, so a missing resource leaves the
			// ImageView as it was.
			int resId = mApplication.getResources().getIdentifier(resourceName, "drawable", mApplication.getPackageName());
			if (resId != 0) {
				// mutate keeps the tint off other users of the same drawable resource.
				Drawable drawable = mApplication.getResources().getDrawable(resId).mutate();
				drawable.setColorFilter(tintColour, PorterDuff.Mode.SRC_IN);
				imageView.setImageDrawable(drawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//endregion
}
