/*
 * Lists an edition's sections in a RecyclerView, one row per EditionSection in
 * mReaderEditionSections. Each bound row shows the section name and the translated word for page
 * followed by its number. When a style handler exists, the row takes its colours and background
 * from it. Every row shares mButtonClickListener and carries the section's first page number as an
 * Integer tag, so the listener can tell rows apart only by that tag.
 */
package com.sollario.infinitypro.adapter.reader;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.object.EditionSection;

import java.util.ArrayList;

/**
 * An edition's sections, one row each with its name and first page. A row's tag is the number of
 * the section's first page, which the reader jumps to (as the search results do).
 */
public class Adapter_ReaderSections extends Adapter_Basic {

    public ArrayList<EditionSection> mReaderEditionSections;
    public View.OnClickListener mButtonClickListener;

    public Adapter_ReaderSections(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reader_section, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The list is assumed non-null here; getItemCount returns 0 while it is null, so no row is
        // bound then.
        EditionSection section = mReaderEditionSections.get(position);
        SectionHolder sectionHolder = (SectionHolder) holder;
        loadText(sectionHolder.mName, section.mName);
        // E.g. a section that starts on page 12 shows the translated page string, a space and 12.
        loadText(sectionHolder.mPage, application.getTranslatedString(R.string.page) + " " + section.mPageNumber);
        if (application.mStyleHandler != null) {
            sectionHolder.mName.setTextColor(application.mStyleHandler.getAppFontColour());
            sectionHolder.mPage.setTextColor(application.mStyleHandler.getTintColour());
            application.mStyleHandler.applyBackground(sectionHolder.itemView, false, false);
        }
        // The tag and listener are set on every bind because holders are recycled; a leftover tag
        // would send a click to another section's page.
        sectionHolder.itemView.setTag(Integer.valueOf(section.mPageNumber));
        sectionHolder.itemView.setOnClickListener(mButtonClickListener);
    }

    @Override
    public int getItemCount() {
        return mReaderEditionSections != null ? mReaderEditionSections.size() : 0;
    }

    public static class SectionHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public TextView mPage;

        /**
         * Both views are looked up once per holder and are null if row_reader_section lacks those
         * ids.
         */
        public SectionHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.readerSection_name);
            mPage = (TextView) itemView.findViewById(R.id.readerSection_page);
        }
    }
}
