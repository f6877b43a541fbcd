package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.config.AppConfig_Zone;

import java.util.ArrayList;

/**
 * The reader zones of the config and the one the user selected. The selection is kept in the
 * preferences by the zone's publication guid. Until one is selected the first zone is used.
 */
public class ZoneHelper {

    protected static final String PREFS_FILE = "zonePreferences";
    protected static final String PREFS_SELECTED_ZONE = "selectedZone";

    protected MustacheApplication mApplication;

    public ZoneHelper(MustacheApplication application) {
        mApplication = application;
    }

    protected ArrayList<AppConfig_Zone> getZones() {
        if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mReader != null) {
            return mApplication.mAppConfigRoot.mReader.mZones;
        }
        return null;
    }

    public boolean hasZones() {
        ArrayList<AppConfig_Zone> zones = getZones();
        return zones != null && !zones.isEmpty();
    }

    public int getZoneCount() {
        ArrayList<AppConfig_Zone> zones = getZones();
        return zones != null ? zones.size() : 0;
    }

    public AppConfig_Zone getZone(int index) {
        return getZones().get(index);
    }

    protected SharedPreferences getPrefs() {
        return mApplication.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * True once a zone has been selected (by the user, or for a single-zone config).
     */
    public boolean hasSelectedDefaultZone() {
        String guid = getPrefs().getString(PREFS_SELECTED_ZONE, null);
        return !TextUtils.isEmpty(guid) && findZone(guid) != null;
    }

    protected AppConfig_Zone findZone(String guid) {
        ArrayList<AppConfig_Zone> zones = getZones();
        if (zones != null) {
            for (AppConfig_Zone zone : zones) {
                if (guid.equals(zone.mPublicationGuid)) {
                    return zone;
                }
            }
        }
        return null;
    }

    /**
     * The selected zone, else the first zone, else null when the config has none.
     */
    public AppConfig_Zone getSelectedZone() {
        String guid = getPrefs().getString(PREFS_SELECTED_ZONE, null);
        AppConfig_Zone zone = TextUtils.isEmpty(guid) ? null : findZone(guid);
        if (zone == null && hasZones()) {
            zone = getZone(0);
        }
        return zone;
    }

    public void saveSelectedZone(AppConfig_Zone zone) {
        if (zone != null) {
            getPrefs().edit().putString(PREFS_SELECTED_ZONE, zone.mPublicationGuid).apply();
        }
    }

    /**
     * Lists the zones by name. Picking one saves it and tells the listener zoneChanged when it
     * differs from the zone selected before; closing the list without a pick tells noSelection.
     */
    public void showZonesSelector(Activity activity, final Listeners.Listener_Zones listener) {
        final ArrayList<AppConfig_Zone> zones = getZones();
        if (zones == null || zones.isEmpty()) {
            if (listener != null) listener.noSelection();
            return;
        }

        final AppConfig_Zone current = hasSelectedDefaultZone() ? getSelectedZone() : null;
        String[] names = new String[zones.size()];
        int checked = -1;
        for (int i = 0; i < zones.size(); i++) {
            names[i] = mApplication.getTranslatedString(zones.get(i).mPublicationName);
            if (zones.get(i) == current) checked = i;
        }

        final boolean[] picked = {false};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(mApplication.getTranslatedString(R.string.zones_selector_title))
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picked[0] = true;
                        AppConfig_Zone zone = zones.get(which);
                        saveSelectedZone(zone);
                        dialog.dismiss();
                        if (listener != null) {
                            if (zone != current) listener.zoneChanged();
                            else listener.noSelection();
                        }
                    }
                })
                .create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!picked[0] && listener != null) listener.noSelection();
            }
        });
        dialog.show();
    }
}
