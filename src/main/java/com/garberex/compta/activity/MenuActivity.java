/*
 * Main menu for the logged-in user and the chosen company, both rebuilt in onCreate from JSON in
 * the default preferences. Click listeners cannot run before onCreate, because they read those
 * fields. The scan, files and company buttons each open another screen and finish this one. The
 * GED button fetches the company's folder list with WSSE headers and passes it on as a JSON
 * string. Disconnect, after confirmation, deletes local documents, clears every preference and
 * returns to the login screen.
 */
package com.garberex.compta.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garberex.compta.R;
import com.garberex.compta.activity.service.Entreprise;
import com.garberex.compta.api.ServiceGenerator;
import com.garberex.compta.entities.Company;
import com.garberex.compta.entities.User;
import com.garberex.compta.entities.serializer.CompanySerializer;
import com.garberex.compta.entities.serializer.UserSerializer;
import com.garberex.compta.utils.MyUtils;
import com.garberex.compta.utils.WsseToken;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuActivity extends AppCompatActivity {
    /**
     * Deserialized from "userJson", which LoginActivity writes with the hashed password set, so
     * toGed can build a WsseToken from it.
     */
    User user;
    /**
     * Read from the "selectedCompany" preference; supplies the company name shown and the ibiza id
     * sent by toGed.
     */
    Company selectedCompany;
    /**
     * Created only by toGed; dismissProgress is called only from that request's callbacks.
     */
    ProgressDialog progress;

    SharedPreferences preferences;
    /**
     * Asks for confirmation first; the "Annuler" button has no listener, so it only closes the
     * dialog.
     */
    private View.OnClickListener disconnect = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(MenuActivity.this)
                    .setTitle("Deconnexion")
                    .setMessage("Etes vous sûr de vouloir vous deconnecter ?\nLes fichiers stockés sur l'appareil seront supprimés\n" +
                    "Cette opération est irréversible")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Je confirme", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            MyUtils.removeAllDocs(MenuActivity.this);
                            // The clear removes "login" and "password" as well, so the login
                            // screen opened next shows an empty form instead of logging in
                            // automatically.
                            PreferenceManager.getDefaultSharedPreferences(MenuActivity.this).edit().clear().commit();

                            Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        }})
                    .setNegativeButton("Annuler", null).show();
        }
    };
    /**
     * Each navigation listener finishes the menu after starting the next screen, so the menu is
     * not left on the back stack.
     */
    private View.OnClickListener toSociete = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MenuActivity.this, SocieteChoiceActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    };
    private View.OnClickListener toScan = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MenuActivity.this, PhotoActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    };
    private View.OnClickListener menuToFichiers = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MenuActivity.this, MesFichiersActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    };
    private View.OnClickListener toGed = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            MenuActivity.this.progress = new ProgressDialog(MenuActivity.this);
            MenuActivity.this.progress.setMessage("Chargement...");
            MenuActivity.this.progress.setCancelable(false);
            MenuActivity.this.progress.show();

            WsseToken token = new WsseToken(user);
            Entreprise entreprise = ServiceGenerator.createService(Entreprise.class);
            // The folder list is requested for the selected company's ibiza id, using the stored
            // user's credentials.
            Call<JsonObject> call = entreprise.gedGet(token.getAuthorizationHeader(),token.getWsseHeader(),selectedCompany.getIbiza_id());
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        JsonObject data = response.body();
                        // The body must carry code "ok"; the folders are then read from
                        // files.wsGedFolders, which must exist as an object holding an array.
                        if( data.get("code") != null && data.get("code").getAsString().equals("ok") ) {
                            JsonArray folders = data.get("files").getAsJsonObject().get("wsGedFolders").getAsJsonArray();
                            dismissProgress();

                            Intent intent = new Intent(MenuActivity.this, GedFoldersActivity.class);
                            // The array is turned back into a string so it can travel as the
                            // "foldersString" extra.
                            intent.putExtra("foldersString",folders.toString());
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        }else{
                            dismissProgress();
                            Toast.makeText(getApplicationContext(), "Problème lors de la récuperation des dossiers", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        // A non-success HTTP status and a body without code "ok" show the same
                        // message.
                        dismissProgress();
                        Toast.makeText(getApplicationContext(), "Problème lors de la récuperation des dossiers", Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    dismissProgress();
                    Toast.makeText(getApplicationContext(), "Erreur lors de la "+ "Connexion, merci de reessayer !", Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Uses the same type adapters LoginActivity uses to write "userJson", so reading matches
        // how the user was written.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(User.class, new UserSerializer());
        gsonBuilder.registerTypeAdapter(Company.class, new CompanySerializer());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        preferences = PreferenceManager.getDefaultSharedPreferences(MenuActivity.this);
        this.user = gson.fromJson(preferences.getString("userJson", null), new TypeToken<User>(){}.getType());
        this.selectedCompany = gson.fromJson(preferences.getString("selectedCompany",null),new TypeToken<Company>(){}.getType());

        TextView userName = findViewById(R.id.userName);
        TextView steName = findViewById(R.id.steName);
        // Assumes both preferences are present; they are written before this screen is reached.
        userName.setText("Bonjour "+this.user.getPrenom()+" "+this.user.getNom());
        steName.setText("Société "+this.selectedCompany.getNom());

        findViewById(R.id.scanButton).setOnClickListener(toScan);
        findViewById(R.id.mesfichiersButton).setOnClickListener(menuToFichiers);
        findViewById(R.id.gedButton).setOnClickListener(toGed);
        findViewById(R.id.toSocieteButton).setOnClickListener(toSociete);
        findViewById(R.id.buttonDisconnect).setOnClickListener(disconnect);
    }

    private void dismissProgress(){
        if( progress.isShowing() )
            progress.dismiss();
    }
    /**
     * The empty body ignores the back key; leaving the menu goes through its buttons.
     */
    @Override
    public void onBackPressed() {

    }
}
