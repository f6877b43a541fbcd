package com.sollario.mustachetest.fragment.content.editions;

/**
 * Edition home of the "LaLib" (Pluto) template on a tablet: the main publication with its
 * supplements.
 */
public class Fragment_MixedEdition_Pluto_Tablet extends Fragment_MixedEdition_MultiPublicationTablet {
}
