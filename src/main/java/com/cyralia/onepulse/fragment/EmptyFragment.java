/*
 * Keeps every Fragment default, so it shows no view; newInstance calls the empty constructor.
 */
package com.cyralia.onepulse.fragment;

import android.app.Fragment;

public class EmptyFragment extends Fragment {
    public EmptyFragment() {
        // Required empty public constructor
    }

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }
}
