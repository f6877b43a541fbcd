package com.sollario.mustachetest.fragment.content.editions;

/**
 * Edition home of the "LaLib" (Pluto) template on a phone: the publications of the zone, each
 * with its latest edition and a link to its archive.
 */
public class Fragment_MixedEdition_Pluto_Phone extends Fragment_MixedEdition_MultiPublication {
}
