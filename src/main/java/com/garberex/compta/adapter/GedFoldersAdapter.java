/*
 * Renders one entry of a document-management listing whose items are raw JSON objects mixing
 * folders and files. An object with a shortDescription key is shown as a folder labelled by that
 * value. Any other object is shown as a file labelled by its name. A file also gets a check mark
 * when its objectID is in the hosting GedFoldersActivity's alreadyDownloaded collection.
 */
package com.garberex.compta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.garberex.compta.R;
import com.garberex.compta.activity.GedFoldersActivity;

import java.util.ArrayList;

public class GedFoldersAdapter extends ArrayAdapter<JsonObject> {

    GedFoldersActivity mActivity;

    public GedFoldersAdapter(Context context, ArrayList<JsonObject> gedobjects) {
        super(context, 0, gedobjects);
        // The context must be a GedFoldersActivity, because getView reads that activity's
        // alreadyDownloaded collection for every file row.
        this.mActivity = (GedFoldersActivity) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        JsonObject gedobject = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listged_cell, parent, false);
        }

        String name;

            // JsonObject.get returns null only when the key is absent, so the key's presence, not
            // its value, picks the folder or file branch.
            if (gedobject.get("shortDescription") == null) {
            // Both branches set all three icons explicitly, because a recycled row may still carry
            // the visibility left by a previous entry.
            convertView.findViewById(R.id.folderPicto).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.filePicto).setVisibility(View.VISIBLE);
            if (mActivity.alreadyDownloaded.contains(gedobject.get("objectID").getAsString()))
                convertView.findViewById(R.id.checked).setVisibility(View.VISIBLE);
            else
                convertView.findViewById(R.id.checked).setVisibility(View.INVISIBLE);
            name = gedobject.get("name").getAsString();
        }
        else {
            convertView.findViewById(R.id.folderPicto).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.filePicto).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.checked).setVisibility(View.INVISIBLE);
            name = gedobject.get("shortDescription").getAsString();
        }

        TextView folderName = convertView.findViewById(R.id.folderName);
        if (folderName != null) {
            folderName.setText(name);
        }

        // Return the completed view to render on screen
        return convertView;
    }

}
