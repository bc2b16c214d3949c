/*
 * Fills a grid with the document list held by the hosting MesFichiersActivity, using a
 * MesFichiersAdapter built from the activity's documents field as read when the view is created.
 */
package com.garberex.compta.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import com.google.gson.Gson;
import com.garberex.compta.R;
import com.garberex.compta.activity.MesFichiersActivity;
import com.garberex.compta.adapter.MesFichiersAdapter;

public class MesFichiersEcran3Fragment extends Fragment {

    SharedPreferences preferences;
    Gson gson;
    Activity thisActivity;
    ProgressDialog progress;
    GridView gridview;
    MesFichiersAdapter mesFichiersAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        thisActivity = getActivity();

        final View rootView = inflater.inflate(R.layout.fragment_mesfichiers_ecran3, container, false);

        // onCreateView already runs on the UI thread, and runOnUiThread runs the action
        // immediately in that case, so the grid is wired before rootView is returned.
        thisActivity.runOnUiThread(new Runnable() {
            public void run() {
                gridview = rootView.findViewById(R.id.gridview);
                // A host that is not a MesFichiersActivity would throw ClassCastException here.
                mesFichiersAdapter = new MesFichiersAdapter(thisActivity, ((MesFichiersActivity)thisActivity).documents);
                gridview.setAdapter(mesFichiersAdapter);
            }
        });

        return rootView;
    }

}
