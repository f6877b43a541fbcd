/*
 * Groups the callback interfaces through which loaders and views report to their owners. They
 * cover download outcomes for sections and edition sections, login and subscription results, and
 * edition changes. Others carry plain GUI events such as clicks, toolbar updates, config reloads,
 * readiness and alarms. The class holds no state; whoever listens implements the interface.
 */
package com.sollario.infinitypro.component;

import android.view.View;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.infinitypro.object.Section;
import com.sollario.readersdk.components.objects.EditionStub;

import java.util.ArrayList;

/**
 * Callback interfaces of the base layer, reached as Listeners.Listener_X.
 */
public class Listeners {

	//region sections
	public interface Listener_Sections {
		void downloadComplete(ArrayList<Section> sections, boolean autoUpdate);
		void downloadFailed();
		void noUpdate();
		void updateAvailable();
	}

	public interface Listener_LastUpdated {
		void updateRequired();
		void noUpdate();
		void downloadFailed();
	}

	public interface Listener_SectionSelected {
		void selectedSection(Section section);
	}

	public interface Listener_CustomSupplementsFeed {
		void handled();
	}
	//endregion

	//region login
	public interface Listener_Login {
		void loginSuccess(String session);
		void loginFailure(DownloaderException exception, String message);
	}

	public interface Listener_Subscription {
		void subscriptionSuccess(String session);
		void subscriptionFailure(String cookie, String message);
	}
	//endregion

	//region editions
	public interface Listener_EditionChanged {
		void editionChanged(EditionStub edition);
	}

	public interface Listener_EditionSections {
		void downloadComplete(ArrayList<EditionSection> editionSections, boolean fromCache);
		void downloadFailed();
	}

	public interface Listener_EditionDownloadPrompt {
		void downloadEditionPrompt();
	}

	public interface Listener_SelectPublication {
		void openPublicationSelector();
	}

	public interface Listener_DisplayProgress {
		void onVisibilityChanged(boolean visible);
	}

	public interface Listener_FragmentDestroyed {
		/**
		 * Adapter_HorizontalPro calls this with the pager position after removing that page from
		 * its mFragments.
		 */
		void fragmentDestroyed(int pageIndex);
	}
	//endregion

	//region general gui
	public interface Listener_SavedClickListener {
		void clicked(int position);
	}

	public interface Listener_ToolBarInterface {
		/**
		 * Implemented by the toolbar's owner so others can set its title, its visibility and its
		 * click listener, and read its available width.
		 */
		void updateTitle(String title);
		void updateTitleVisibility(boolean visible);
		int getAvailableWidth();
		void setOnClickListener(View.OnClickListener listener);
	}

	/**
	 * Told when the application has (re)loaded its configuration; the activity then runs
	 * notifyConfigChanged.
	 */
	public interface Listener_ConfigChanges {
		void configChanged();
	}

	/** Told when a screen has made its first load. */
	public interface Listener_Ready {
		void ready();
	}

	public interface Listener_AlarmTriggered {
		void alarmTriggered();
	}
	//endregion
}
