package com.sollario.mustachetest.fragment.supplements.vulcan;

import com.sollario.mustachetest.fragment.supplements.Fragment_SupplementsContainer_Phone;

/**
 * The supplements screen of the Vulcan (multi-publication) home: the supplements of the
 * selected zone (or all publications but the main one), one tab each.
 */
public class Fragment_SupplementsContainer_Vulcan_Phone extends Fragment_SupplementsContainer_Phone {
}
