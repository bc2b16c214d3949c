/*
 * Binds each stored Documents entry to a row of the file list in MesFichiersActivity, with
 * alternating backgrounds and a bold name for uploaded documents. The trash button asks for
 * confirmation first. It then deletes the matching Realm records for the activity's selected
 * company and the stored file in a background transaction, and refreshes the list on the UI
 * thread. The select button hands the row position to the activity's openFile.
 */
package com.garberex.compta.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garberex.compta.R;
import com.garberex.compta.activity.MesFichiersActivity;
import com.garberex.compta.models.Documents;
import com.garberex.compta.utils.CustomTypefaceSpan;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;

/**
 * Class to list the documents objects in our MesFichiersActivity
 */

public class MesFichiersAdapter extends ArrayAdapter<Documents> {

    MesFichiersActivity mActivity;

    public MesFichiersAdapter(Context context, ArrayList<Documents> documents) {
        super(context, 0, documents);
        // The context must be a MesFichiersActivity; the rows use its fonts, files directory,
        // selected company and documents list.
        mActivity = (MesFichiersActivity) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Documents document = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listfichiers_cell, parent, false);
        }

        // Even positions are transparent and odd ones white, so positions 0, 1, 2 give
        // transparent, white, transparent.
        if (position%2==0) {
            convertView.findViewById(R.id.cellView).setBackgroundColor(Color.TRANSPARENT);
        } else {
            convertView.findViewById(R.id.cellView).setBackgroundColor(Color.WHITE);
        }

        // A null uploaded flag counts as not uploaded and keeps the default font. Both branches
        // set the text because the row view may be reused.
        if (document.getUploaded() != null && document.getUploaded()) {
            Typeface customFont = ResourcesCompat.getFont(mActivity, R.font.gothambold);
            SpannableString sNewName = new SpannableString(document.getDocName());
            sNewName.setSpan(new CustomTypefaceSpan(customFont), 0, sNewName.length(), 0);
            TextView docName = convertView.findViewById(R.id.docName);
            docName.setText(sNewName);
        } else {
            TextView docName = convertView.findViewById(R.id.docName);
            docName.setText(document.getDocName());
        }

        convertView.findViewById(R.id.trashButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(mActivity)
                .setTitle("Suppression")
                .setMessage("Etes vous sûr de vouloir supprimer ce fichier ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Je confirme", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final Realm realm = Realm.getDefaultInstance();
                        // The transaction body runs on a background thread with the Realm instance
                        // passed to execute. That is why the list refresh below is posted back to
                        // the UI thread.
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {

                                // The id match ignores case, and the companyId filter limits
                                // deletion to the activity's selected company; every matching
                                // record is removed.
                                RealmResults<Documents> result = realm.where(Documents.class)
                                        .equalTo("id",document.getId(),Case.INSENSITIVE)
                                        .equalTo("companyId",mActivity.selectedCompany.getId())
                                        .findAll();
                                result.deleteAllFromRealm();
                                // The path is the app's files directory plus /documents/ plus the
                                // document's fileName. File.delete returns false instead of
                                // throwing when the file does not exist.
                                File file = new File(mActivity.getFilesDir()+"/documents/"+document.getFileName());
                                file.delete();

                                mActivity.documents.remove(document);

                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                        realm.close();

                    }})
                .setNegativeButton("Annuler", null).show();
            }
        });

        convertView.findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The listener is attached again on each getView call, so a recycled row always
               // opens the position it currently shows.
               mActivity.openFile(position);
            }
        });

        // Return the completed view to render on screen
        return convertView;

    }


}
