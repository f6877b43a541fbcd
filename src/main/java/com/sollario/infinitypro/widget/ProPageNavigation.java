/*
 * Inflates the layout named by getLayout into itself, then binds the buttons, page label and
 * containers by id in setupViews, both from the constructor. Subclasses can override getLayout and
 * setupViews. Because these run inside the superclass constructor, a subclass's own field
 * initialisers have not run yet when they are called. setTintColour recolours whichever views were
 * found and skips ids the layout lacks.
 */
package com.sollario.infinitypro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.R;

/**
 * The reader's page bar: first, previous, the page label ("3 / 24"), next and last, with a left
 * and a right container for extra items. Subclasses give their own layout with the same ids.
 */
public class ProPageNavigation extends RelativeLayout {

    public View startButton;
    public View endButton;
    public View leftButton;
    public View rightButton;
    public TextView pageNumber;
    public ViewGroup leftContainer;
    public ViewGroup rightContainer;

    public ProPageNavigation(Context context) {
        this(context, null);
    }

    public ProPageNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this RelativeLayout, so the ids
        // below are found among its descendants.
        LayoutInflater.from(context).inflate(getLayout(), this, true);
        setupViews();
    }

    protected int getLayout() {
        return R.layout.view_pronavigation;
    }

    protected void setupViews() {
        startButton = findViewById(R.id.pageNavigation_start);
        endButton = findViewById(R.id.pageNavigation_end);
        leftButton = findViewById(R.id.pageNavigation_left);
        rightButton = findViewById(R.id.pageNavigation_right);
        // findViewById returns null for an id the layout lacks, and the cast passes null through.
        // A view of the wrong type throws ClassCastException here.
        pageNumber = (TextView) findViewById(R.id.pageNavigation_page);
        leftContainer = (ViewGroup) findViewById(R.id.pageNavigation_leftContainer);
        rightContainer = (ViewGroup) findViewById(R.id.pageNavigation_rightContainer);
    }

    /** Buttons and label in the text colour over the background colour. */
    public void setTintColour(int textColour, int backgroundColour) {
        View[] buttons = {startButton, endButton, leftButton, rightButton};
        for (View button : buttons) {
            // ImageView buttons get a colour filter and TextView buttons a text colour. Any other
            // view type keeps its content colours but still gets the background below.
            if (button instanceof ImageView) {
                ((ImageView) button).setColorFilter(textColour);
            } else if (button instanceof TextView) {
                ((TextView) button).setTextColor(textColour);
            }
            // Needed because a layout may leave out a button; the instanceof checks above are
            // already false for null.
            if (button != null) {
                button.setBackgroundColor(backgroundColour);
            }
        }
        if (pageNumber != null) {
            pageNumber.setTextColor(textColour);
        }
    }
}
