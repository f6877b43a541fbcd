/*
 * A horizontal row, centred vertically, that holds an ImageView and then a TextView. The icon
 * therefore sits left of its label, and callers fill both through the public fields.
 */
package com.sollario.readersdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An action-bar item showing an icon beside its label.
 */
public class ReaderActionView extends LinearLayout {

	public ImageView mMenuItemIcon;
	public TextView mMenuItemText;

	public ReaderActionView(Context context) {
		// Delegates with null attributes.
		this(context, null);
	}

	public ReaderActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mMenuItemIcon = new ImageView(context);
		mMenuItemText = new TextView(context);
		addView(mMenuItemIcon);
		addView(mMenuItemText);
	}
}
