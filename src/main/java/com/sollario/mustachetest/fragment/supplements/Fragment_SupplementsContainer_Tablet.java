package com.sollario.mustachetest.fragment.supplements;

/**
 * The supplements on a tablet: the same tabs of supplement publications; each edition grid takes
 * the tablet's column count.
 */
public class Fragment_SupplementsContainer_Tablet extends Fragment_SupplementsContainer_Phone {
}
