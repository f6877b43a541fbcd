package com.sollario.readersdk.components.statics;

import android.view.View;

import com.sollario.readersdk.components.Listeners;

import java.util.HashMap;

/**
 * Listeners of the reader's page fragments kept across re-creation, keyed by publication, edition and
 * page id.
 */
public class ClickListeners {
	public static HashMap<String, View.OnClickListener> clickListeners = new HashMap<>();
	public static HashMap<String, View.OnClickListener> upClickListeners = new HashMap<>();
	public static HashMap<String, View.OnClickListener> downClickListeners = new HashMap<>();
	public static HashMap<String, View.OnClickListener> leftClickListeners = new HashMap<>();
	public static HashMap<String, View.OnClickListener> rightClickListeners = new HashMap<>();
	public static HashMap<String, Listeners.ScaleChangeListener> scaleChangeListeners = new HashMap<>();
}
