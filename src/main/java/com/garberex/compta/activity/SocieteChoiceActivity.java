/*
 * Lists the companies of the user stored as JSON in the default preferences, adding one
 * SocieteChoiceWidget per company to a vertical container, and stores the chosen one.
 * societeChoice serializes the given company under the key "selectedCompany", the same key
 * PreviewActivity reads, then opens the menu. Back is disabled, so the screen is left only by
 * choosing a company or logging out, and logging out wipes documents and preferences before
 * opening the login screen.
 */
package com.garberex.compta.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garberex.compta.R;
import com.garberex.compta.activity.widget.SocieteChoiceWidget;
import com.garberex.compta.entities.Company;
import com.garberex.compta.entities.User;
import com.garberex.compta.entities.serializer.CompanySerializer;
import com.garberex.compta.entities.serializer.UserSerializer;
import com.garberex.compta.utils.MyUtils;

import java.util.Iterator;

public class SocieteChoiceActivity extends AppCompatActivity {

    SharedPreferences preferences;
    User user;
    LinearLayout layoutSociete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_societechoice);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(User.class, new UserSerializer());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored user is required here, since its company list is read a few lines below.
        this.user = gson.fromJson(preferences.getString("userJson", null), new TypeToken<User>() {}.getType());

        findViewById(R.id.buttonDisconnect).setOnClickListener(disconnect);

        layoutSociete = findViewById(R.id.layout_societe);
        // A null or empty company list leaves the container with no choices.
        if (user.getCompanies() != null && !user.getCompanies().isEmpty()) {
            Iterator<Company> it = user.getCompanies().iterator();
            while (it.hasNext()) {
                Company company = it.next();
                // Each widget is given this activity and its company.
                SocieteChoiceWidget societeChoiceWidget = new SocieteChoiceWidget(this, company);
                layoutSociete.addView(societeChoiceWidget);
            }
        }
    }

    /**
     * Fonction permettant de désactiver le bouton back
     */
    @Override
    public void onBackPressed() {
        // On laisse le 'back' inactif
    }

    /**
     * Same confirmation flow as the preview screen: delete documents, clear every preference, then
     * open the login screen.
     */
    private View.OnClickListener disconnect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(SocieteChoiceActivity.this)
                    .setTitle("Deconnexion")
                    .setMessage("Etes vous sûr de vouloir vous deconnecter ?\nLes fichiers stockés sur l'appareil seront supprimés\nCette opération est irréversible")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Je confirme", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            MyUtils.removeAllDocs(SocieteChoiceActivity.this);
                            // commit saves the cleared preferences synchronously before the login
                            // screen starts.
                            PreferenceManager.getDefaultSharedPreferences(SocieteChoiceActivity.this).edit().clear().commit();

                            Intent intent = new Intent(SocieteChoiceActivity.this, LoginActivity.class);
                            SocieteChoiceActivity.this.startActivity(intent);
                            SocieteChoiceActivity.this.overridePendingTransition(0, 0);
                            finish();
                        }
                    })
                    .setNegativeButton("Annuler", null).show();
        }
    };

    public void societeChoice(Company company) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only the Company adapter is needed here, since only a company is written.
        gsonBuilder.registerTypeAdapter(Company.class, new CompanySerializer());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        String companyJson = gson.toJson(company);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // MenuActivity already sees the new company.
        preferences.edit().putString("selectedCompany", companyJson).apply();

        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}
