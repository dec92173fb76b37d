/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): the fragment form of the vendor's content.
 * The stand-in answers with views only (SspViewInterface), so this is never made.
 */
package com.cyvenor.ssp.fragment;

import androidx.fragment.app.Fragment;

public class SspFragment extends Fragment {
}
