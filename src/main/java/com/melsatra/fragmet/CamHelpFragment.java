package com.melsatra.fragmet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One help page: shows the layout whose id it is given. The id is kept in the arguments so the
 * system can re-create the page with the no-arg constructor.
 */
public class CamHelpFragment extends Fragment {

    private static final String KEY_LAYOUT_ID = "layout_id";

    public CamHelpFragment() {
    }

    public CamHelpFragment(int layoutResId) {
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT_ID, layoutResId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(KEY_LAYOUT_ID), container, false);
    }
}
