package com.sollario.mustachetest.fragment.supplements.vulcan;

import com.sollario.mustachetest.fragment.supplements.Fragment_SupplementsContainer_Tablet;

/**
 * The Vulcan supplements screen on a tablet.
 */
public class Fragment_SupplementsContainer_Vulcan_Tablet extends Fragment_SupplementsContainer_Tablet {
}
