package com.sollario.mustachetest.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.mustache.Fragment_Mustache;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start for screen tests: the stand-in content server, then the launcher activity the manifest names, followed
 * as a user would (each started activity opened, each dialog answered with its positive button) until a screen holds.
 * The app's URL strings name 127.0.0.1:8765; the server listens on a free port and the requests for 127.0.0.1:8765 are
 * handed to it as to an HTTP proxy, so tests of several worktrees can run at once.
 */
public class AppStart
{
	public static final File CONTENT = new File("stubs/server/content");

	public ContentServer mServer;
	public final List<Activity> mActivities = new ArrayList<>();
	private final Set<Dialog> mAnswered = new LinkedHashSet<>();
	private ProxySelector mPrevious;

	public static AppStart serve(File content) throws IOException
	{
		AppStart start = new AppStart();
		start.mServer = ContentServer.start(0, content);
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", start.mServer.getPort()));
		start.mPrevious = ProxySelector.getDefault();
		final ProxySelector previous = start.mPrevious;
		ProxySelector.setDefault(new ProxySelector()
		{
			@Override
			public List<Proxy> select(URI uri)
			{
				if("127.0.0.1".equals(uri.getHost()) && uri.getPort() == 8765)
					return Collections.singletonList(proxy);
				return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
			{
			}
		});
		return start;
	}

	/** Launches the manifest's launcher and follows the start until a screen meets done (or the deadline). */
	public Activity launch(long millis, Predicate<Activity> done) throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
		if(launch == null)
		{
			launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			launch.setClassName(app, pm.resolveActivity(launch, 0).activityInfo.name);
		}
		PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if(info.requestedPermissions != null)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
		open(launch);
		return follow(millis, done);
	}

	/** Opens what the screens start and answers their dialogs until a screen meets done; returns it (null at the deadline). */
	public Activity follow(long millis, Predicate<Activity> done) throws Exception
	{
		long deadline = System.currentTimeMillis() + millis;
		while(System.currentTimeMillis() < deadline)
		{
			idle();
			Intent next = null;
			for(int i = 0; next == null && i < mActivities.size(); i++)
				next = shadowOf(mActivities.get(i)).getNextStartedActivity();
			if(next != null && next.getComponent() != null)
			{
				open(next);
				continue;
			}
			if(top() == null)
				return null;
			Dialog dialog = ShadowDialog.getLatestDialog();
			if(dialog != null && dialog.isShowing() && mAnswered.add(dialog))
			{
				View positive = dialog.findViewById(android.R.id.button1);
				if(positive != null)
					positive.performClick();
				continue;
			}
			for(Activity a : mActivities)
			{
				if(!a.isFinishing() && !a.isDestroyed() && done.test(a))
					return a;
			}
		}
		return null;
	}

	/** The first shown view under root that matches, depth first. */
	public static View find(View root, Predicate<View> match)
	{
		if(root == null || !root.isShown())
			return null;
		if(match.test(root))
			return root;
		if(root instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)root).getChildCount(); i++)
			{
				View found = find(((ViewGroup)root).getChildAt(i), match);
				if(found != null)
					return found;
			}
		}
		return null;
	}

	/** The shown view (or its nearest clickable parent) whose text is the given one, ignoring case. */
	public static View withText(Activity activity, String text)
	{
		View view = find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView)v).getText())));
		while(view != null && !view.isClickable() && view.getParent() instanceof View)
			view = (View)view.getParent();
		return view;
	}

	/** The main screen reached by the start. */
	public MixedMainActivity main()
	{
		for(Activity a : mActivities)
		{
			if(a instanceof MixedMainActivity && !a.isFinishing())
				return (MixedMainActivity)a;
		}
		return null;
	}

	/** Opens the drawer menu through the header's menu button and returns its item with the text (null if none). */
	public static View menuItem(Activity main, String text)
	{
		headerItem(main, "openmenu").performClick();
		idle();
		RecyclerView list = main.findViewById(R.id.dynamicmenu_list);
		for(int i = 0; i < list.getAdapter().getItemCount(); i++)
		{
			list.scrollToPosition(i);
			list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 600, 1200);
			RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
			TextView label = holder != null ? holder.itemView.findViewById(R.id.dynamicmenu_item_text) : null;
			if(label != null && text.equals(String.valueOf(label.getText())))
				return holder.itemView;
		}
		return null;
	}

	/** The header item view with the config's action (the header tags each item with its AppConfig_HeaderItem). */
	public static View headerItem(Activity activity, String action)
	{
		return find(activity.getWindow().getDecorView(), v -> v.getTag(R.id.metaItem) instanceof AppConfig_HeaderItem
				&& action.equalsIgnoreCase(((AppConfig_HeaderItem)v.getTag(R.id.metaItem)).mAction));
	}

	/** The HTML last rendered into a Mustache page of the fragment manager (or its children) that holds text; null if none. */
	public static String renderedPage(FragmentManager fm, String text)
	{
		for(Fragment f : fm.getFragments())
		{
			if(f instanceof Fragment_Mustache && ((Fragment_Mustache)f).mWebView != null)
			{
				ShadowWebView.LoadDataWithBaseURL data = shadowOf(((Fragment_Mustache)f).mWebView).getLastLoadDataWithBaseURL();
				if(data != null && data.data.contains(text))
					return data.data;
			}
			if(f.isAdded())
			{
				String inner = renderedPage(f.getChildFragmentManager(), text);
				if(inner != null)
					return inner;
			}
		}
		return null;
	}

	public Activity open(Intent intent) throws Exception
	{
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		mActivities.add(activity);
		return activity;
	}

	public Activity top()
	{
		for(int i = mActivities.size() - 1; i >= 0; i--)
		{
			if(!mActivities.get(i).isFinishing() && !mActivities.get(i).isDestroyed())
				return mActivities.get(i);
		}
		return null;
	}

	public void stop()
	{
		for(Activity activity : mActivities)
		{
			if(!activity.isFinishing())
				activity.finish();
		}
		idle();
		if(mServer != null)
			mServer.stop();
		ProxySelector.setDefault(mPrevious);
	}

	/** Runs the main looper's due tasks, and moves its clock on by the 10 ms waited, as on a device. */
	public static void idle()
	{
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		try
		{
			Thread.sleep(10);
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(long millis, BooleanSupplier condition)
	{
		long deadline = System.currentTimeMillis() + millis;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
			idle();
		return condition.getAsBoolean();
	}
}
