/*
 * Gives fragments a shared base: onCreate caches the application singleton and a Handler on the
 * main looper for subclasses to use. onCreateView then inflates whatever layout getLayout returns
 * into rootView, without attaching it to the container. A subclass changes its screen by
 * overriding getLayout. If inflation fails, the error is printed and null is returned as the view.
 */
package com.sollario.infinitypro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;

public class Fragment_Basic extends Fragment {

	public InfinityProApplication application;
	protected ViewGroup rootView;

	/**
	 * Always true here; subclasses can override it to report whether back navigation may leave
	 * them.
	 */
	public boolean canGoBack() {
		return true;
	}

	protected Handler mHandler;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = InfinityProApplication.getInstance();
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		try {
			rootView = (ViewGroup) inflater.inflate(getLayout(), container, false);
			return rootView;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Default layout used by onCreateView when a subclass does not supply its own.
	 */
	protected int getLayout() {
		return R.layout.fragment_container;
	}
}
