/*
 * Shows a screen with two buttons whose taps are passed straight to the hosting activity, which
 * must be a MesFichiersActivity: one calls its toGed(), the other its toScans(). onCreateView
 * stores the host in thisActivity before the buttons are wired, so the listeners have a host to
 * cast when they fire.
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

import com.google.gson.Gson;
import com.garberex.compta.R;
import com.garberex.compta.activity.MesFichiersActivity;

public class MesFichiersEcran2Fragment extends Fragment {

    SharedPreferences preferences;
    Gson gson;
    Activity thisActivity;
    ProgressDialog progress;

    /**
     * The cast happens at click time, so a host of any other type would throw ClassCastException
     * on the first tap rather than when the view is created.
     */
    private View.OnClickListener  toGed = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MesFichiersActivity)thisActivity).toGed();
        }
    };
    private View.OnClickListener  toScans = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MesFichiersActivity)thisActivity).toScans();
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Pans the window instead of resizing it when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        thisActivity = getActivity();

        final View rootView = inflater.inflate(R.layout.fragment_mesfichiers_ecran2, container, false);

        rootView.findViewById(R.id.maGedButton).setOnClickListener(toGed);
        rootView.findViewById(R.id.mesScansButton).setOnClickListener(toScans);

        return rootView;
    }

}
