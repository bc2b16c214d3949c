package com.garberex.compta.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.garberex.compta.R;
import com.garberex.compta.activity.MesFichiersActivity;

import java.util.ArrayList;

/**
 * Class to list the choices objects in our MesFichiersActivity
 */

public class ChoicesAdapter extends ArrayAdapter<JsonObject> {

    MesFichiersActivity mActivity;

    public ChoicesAdapter(Context context, ArrayList<JsonObject> choicesobjects) {
        super(context, 0, choicesobjects);
        // This cast ties the adapter to MesFichiersActivity. Any other context throws at
        // construction.
        this.mActivity = (MesFichiersActivity) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        JsonObject choiceobject = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listchoices_cell, parent, false);
        }

        // Rows alternate transparent for even positions and white for odd. The color is set on
        // every bind because a recycled view keeps its old color.
        if (position%2==0) {
            convertView.findViewById(R.id.cellView).setBackgroundColor(Color.TRANSPARENT);
        } else {
            convertView.findViewById(R.id.cellView).setBackgroundColor(Color.WHITE);
        }

        TextView choixName = convertView.findViewById(R.id.choixName);
        if (choixName != null) {
            // Every item needs a "tier" member. If it is missing, get returns null and getAsString
            // throws.
            choixName.setText(choiceobject.get("tier").getAsString());
        }

        // Return the completed view to render on screen
        return convertView;

    }
}
