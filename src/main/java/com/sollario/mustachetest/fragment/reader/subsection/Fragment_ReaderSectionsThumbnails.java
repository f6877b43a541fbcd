package com.sollario.mustachetest.fragment.reader.subsection;

import androidx.recyclerview.widget.GridLayoutManager;

import com.sollario.infinitypro.fragment.reader.subsections.Fragment_ReaderSections;

/**
 * The edition's sections as a grid of section thumbnails (two columns on a phone, four on a
 * tablet); a tap returns the section's page to the reader.
 */
public class Fragment_ReaderSectionsThumbnails extends Fragment_ReaderSections {

    @Override
    protected void setupLayout() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), application.isPhone ? 2 : 4);
        mReaderSectionRecyclerView.setLayoutManager(gridLayoutManager);
    }
}
