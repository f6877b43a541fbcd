package com.sollario.mustachetest.fragment.content.sections.neptune;

import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Table;
import com.sollario.infinitypro.fragment.content.section.phone.table.Fragment_Section_Table;
import com.sollario.mustachetest.adapter.sections.Adapter_MixedSections_NeptunePhone;

/**
 * A section of a "Neptune" flat plan on a phone: the native article list with the Neptune cards.
 */
public class Fragment_MixedSections_NeptunePhone extends Fragment_Section_Table {

    @Override
    protected Adapter_SectionContent_Table getArticlesAdapter() {
        return new Adapter_MixedSections_NeptunePhone(application, getActivity());
    }
}
