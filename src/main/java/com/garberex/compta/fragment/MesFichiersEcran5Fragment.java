/*
 * Lets the user pick a send type (expense note, invoice or card) with three buttons, then a
 * recipient from a grid. The options come from the host MesFichiersActivity's choixComplet object.
 * Its "salaries", "fournisseurs" and "cbs" arrays fill choixEnvoi, the list behind the
 * ChoicesAdapter. onCreateView starts on the salaries list with the expense-note button left at
 * full opacity. getChoix swaps the list and the highlighting. A grid tap stores the chosen object
 * in the host's infoToSend and calls its toboxForm.
 */
package com.garberex.compta.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garberex.compta.R;
import com.garberex.compta.activity.MesFichiersActivity;
import com.garberex.compta.adapter.ChoicesAdapter;

import java.util.ArrayList;

public class MesFichiersEcran5Fragment extends Fragment {

    SharedPreferences preferences;
    Gson gson;
    Activity thisActivity;
    GridView gridview;
    Button notedefraisButton;
    Button factureButton;
    Button cbButton;
    ChoicesAdapter choiceAdapter;
    /**
     * This list is shared with the adapter. It is cleared and refilled in place, never reassigned,
     * so the adapter keeps pointing at the same list.
     */
    ArrayList<JsonObject> choixEnvoi = new ArrayList<JsonObject>();

    private View.OnClickListener notedefrais = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getChoix("Note de Frais");
        }
    };

    private View.OnClickListener facture = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getChoix("Facture");
        }
    };

    private View.OnClickListener cb = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getChoix("CB");
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        thisActivity = getActivity();
        // Pretty printing affects only serialization; here gson only turns JsonElements into
        // JsonObjects.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        gson = gsonBuilder.create();
        final View rootView = inflater.inflate(R.layout.fragment_mesfichiers_ecran5, container, false);

        // No send type is written to the activity here; typeEnvoi is set only when getChoix runs
        // after a button tap.
        JsonArray choix = ((MesFichiersActivity)thisActivity).choixComplet.get("salaries").getAsJsonArray();
        for (int i = 0; i < choix.size(); i++) {
            JsonObject zeChoix = gson.fromJson(choix.get(i), new TypeToken<JsonObject>() {}.getType());
            choixEnvoi.add(zeChoix);
        }

        notedefraisButton = rootView.findViewById(R.id.notedefraisButton);
        factureButton = rootView.findViewById(R.id.factureButton);
        cbButton = rootView.findViewById(R.id.cbButton);
        notedefraisButton.setOnClickListener(notedefrais);
        factureButton.setOnClickListener(facture);
        cbButton.setOnClickListener(cb);
        // Alpha 0.30 marks an unselected type; the selected one stays at full opacity.
        factureButton.setAlpha(.30f);
        cbButton.setAlpha(.30f);
        ((MesFichiersActivity) thisActivity).updateChemin();
        thisActivity.runOnUiThread(new Runnable() {
            public void run() {
                gridview = rootView.findViewById(R.id.gridview);
                choiceAdapter = new ChoicesAdapter(thisActivity, choixEnvoi);
                gridview.setAdapter(choiceAdapter);
                // The tapped position indexes choixEnvoi directly, because the adapter was built
                // on that same list.
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        ((MesFichiersActivity)thisActivity).infoToSend = choixEnvoi.get(position);
                        ((MesFichiersActivity)thisActivity).toboxForm();
                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Records the type on the host, refills choixEnvoi from the matching choixComplet array and
     * refreshes the grid. An unrecognized type leaves choix as the empty array created below, so
     * the list ends up empty and every button keeps its previous alpha.
     */
    private void getChoix(String typeEnvoi) {
        ((MesFichiersActivity)thisActivity).typeEnvoi = typeEnvoi;
        JsonArray choix = new JsonArray();

        // Clearing first ensures no entries from the previously selected type remain.
        choixEnvoi.clear();

        if (typeEnvoi.equals("Note de Frais")) {
            notedefraisButton.setAlpha(1f);
            factureButton.setAlpha(.30f);
            cbButton.setAlpha(.30f);
            choix = ((MesFichiersActivity)thisActivity).choixComplet.get("salaries").getAsJsonArray();
        } else if (typeEnvoi.equals("Facture")) {
            notedefraisButton.setAlpha(.30f);
            factureButton.setAlpha(1f);
            cbButton.setAlpha(.30f);
            choix = ((MesFichiersActivity)thisActivity).choixComplet.get("fournisseurs").getAsJsonArray();
        } else if (typeEnvoi.equals("CB")) {
            notedefraisButton.setAlpha(.30f);
            factureButton.setAlpha(.30f);
            cbButton.setAlpha(1f);
            choix = ((MesFichiersActivity)thisActivity).choixComplet.get("cbs").getAsJsonArray();
        }
        for (int i = 0; i < choix.size(); i++) {
            JsonObject zeChoix = gson.fromJson(choix.get(i), new TypeToken<JsonObject>() {}.getType());
            choixEnvoi.add(zeChoix);
        }

        ((MesFichiersActivity)thisActivity).updateChemin();
        // choiceAdapter is created in onCreateView. The buttons that call this method are wired
        // there too, so it always exists when a tap reaches this line.
        choiceAdapter.notifyDataSetChanged();
    }

}
