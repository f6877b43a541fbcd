/*
 * Builds one row per section of each configured zone inside mContainer and writes changes straight
 * into the zone's own AppConfig_SectionConfig objects. A tick flips the section's isActive, and a
 * move button swaps two entries in the zone's list. Either change calls applyChanges, which tells
 * the sections handler to rebuild. A move also rebuilds every row, because each row's captured
 * position and button states depend on list order. A tick does not rebuild, since the checkbox
 * already shows the new state.
 */
package com.sollario.mustachetest.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sections and zones setting: each zone's sections with a tick to show or hide them and, when
 * the build allows reordering, buttons to move them up or down. Every change is applied to the
 * sections at once (and saved with them).
 */
public class Fragment_Setting_SectionsZones extends Fragment_MustacheBasic
{
    /**
     * Set when the screen sits inside the settings activity (tablet) rather than its own holder.
     */
    public boolean mIsLoadedAsFragment;

    protected LinearLayout mContainer;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_setting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            ((TextView) view.findViewById(R.id.setting_description)).setText(mMustacheApplication.getTranslatedString(getString(R.string.settings_sectionszones_desc)));
            mContainer = (LinearLayout) view.findViewById(R.id.setting_container);
            buildRows();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return view;
    }

    protected void buildRows()
    {
        // Old rows are removed first, so a rebuild after a move does not append duplicates.
        mContainer.removeAllViews();
        // With no config or no zones the container stays empty.
        if(mMustacheApplication.mAppConfigRoot == null || mMustacheApplication.mAppConfigRoot.mSectionZones == null)
            return;

        // Read once per build, so a change to this flag shows only after the next rebuild.
        boolean allowReordering = mMustacheApplication.mSectionsAllowReordering;
        for(AppConfig_SectionZone zone : mMustacheApplication.mAppConfigRoot.mSectionZones)
        {
            // A zone without a section list gets no header and no rows.
            if(zone.mAvailableSections == null)
                continue;

            // Headers appear only when the config has more than one zone, counting zones that have
            // no sections.
            if(mMustacheApplication.mAppConfigRoot.mSectionZones.size() > 1)
            {
                TextView zoneName = new TextView(getActivity());
                // Zone and section names are used as translation keys.
                zoneName.setText(mMustacheApplication.getTranslatedString(zone.mName));
                mContainer.addView(zoneName);
            }

            // The zone's own list, not a copy, so the swaps below reorder the config itself.
            final ArrayList<AppConfig_SectionConfig> sections = zone.mAvailableSections;
            for(int i = 0; i < sections.size(); i++)
            {
                final AppConfig_SectionConfig section = sections.get(i);
                // position is only valid until the list is reordered, which is why a move rebuilds
                // all rows.
                final int position = i;

                LinearLayout row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);

                CheckBox active = new CheckBox(getActivity());
                active.setText(mMustacheApplication.getTranslatedString(section.mName));
                active.setChecked(section.isActive);
                active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // Updates the shared config object before the handler is told.
                        section.isActive = isChecked;
                        applyChanges();
                    }
                });
                // Width 0 with weight 1 gives the checkbox the space left after the move buttons.
                row.addView(active, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                if(allowReordering)
                {
                    // Up targets position - 1 and down position + 1. In a zone of three sections,
                    // the first row's up targets -1 and the last row's down targets 3, and
                    // createMoveButton disables both.
                    row.addView(createMoveButton(getString(R.string.settings_sectionszones_up), sections, position, position - 1));
                    row.addView(createMoveButton(getString(R.string.settings_sectionszones_down), sections, position, position + 1));
                }
                mContainer.addView(row);
            }
        }
    }

    /**
     * The button is disabled when to falls outside the list, so a tap never passes an out-of-range
     * index to Collections.swap. from and to are captured at build time and hold only until the
     * next reorder.
     */
    protected Button createMoveButton(String text, final ArrayList<AppConfig_SectionConfig> sections, final int from, final int to)
    {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setEnabled(to >= 0 && to < sections.size());
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Collections.swap(sections, from, to);
                applyChanges();
                // Rows are rebuilt because every row's captured position and enabled buttons
                // reflect the old order.
                buildRows();
            }
        });
        return button;
    }

    /**
     * Rebuilds the available sections from the zones; the sections handler saves them.
     */
    protected void applyChanges()
    {
        try
        {
            mMustacheApplication.mSectionsHandler.notifySectionsChanged(false);
        }catch(Exception ex)
        {
            // A failure is only logged, and the config edits already made stay in memory.
            ex.printStackTrace();
        }
    }
}
