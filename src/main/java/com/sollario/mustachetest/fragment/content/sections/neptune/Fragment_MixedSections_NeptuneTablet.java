package com.sollario.mustachetest.fragment.content.sections.neptune;

import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Table;
import com.sollario.infinitypro.fragment.content.section.phone.table.Fragment_Section_Table;
import com.sollario.mustachetest.adapter.sections.Adapter_MixedSections_NeptuneTablet;

/**
 * A section of a "Neptune" flat plan on a tablet: the native article list with the Neptune
 * front-page rows.
 */
public class Fragment_MixedSections_NeptuneTablet extends Fragment_Section_Table {

    @Override
    protected Adapter_SectionContent_Table getArticlesAdapter() {
        return new Adapter_MixedSections_NeptuneTablet(application, getActivity());
    }
}
