/*
 * Runs the "Mes fichiers" screen of the accounting app. Entry is gated by a four-digit PIN checked
 * by the server, after which fragments for the root menu, the scan and GED lists, a file preview
 * and the box forms are swapped into one container. The string fields typeDoc, selectedDoc and
 * typeEnvoi record where the user is; updateChemin renders them as a breadcrumb and backFolder
 * reads them to choose the previous screen. Documents are read from Realm as detached copies into
 * a shared list that the fragments and openFile index into. Sending to the box takes two server
 * calls: toBox loads the choices, then sendToBox uploads the file and marks it uploaded locally.
 */
package com.garberex.compta.activity;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garberex.compta.R;
import com.garberex.compta.activity.service.Entreprise;
import com.garberex.compta.api.ServiceGenerator;
import com.garberex.compta.entities.BoxIbizaFile;
import com.garberex.compta.entities.Company;
import com.garberex.compta.entities.User;
import com.garberex.compta.entities.serializer.CompanySerializer;
import com.garberex.compta.entities.serializer.UserSerializer;
import com.garberex.compta.fragment.MesFichiersEcran2Fragment;
import com.garberex.compta.fragment.MesFichiersEcran3Fragment;
import com.garberex.compta.fragment.MesFichiersEcran4Fragment;
import com.garberex.compta.fragment.MesFichiersEcran5Fragment;
import com.garberex.compta.fragment.MesFichiersEcran6Fragment;
import com.garberex.compta.models.Documents;
import com.garberex.compta.utils.MyUtils;
import com.garberex.compta.utils.WsseToken;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * Activity MesFichiers
 *     Affiche le fil d'ariane de la sélection
 *     Si root on affiche les onglets Mes scans, Ma GED et le code pin
 *     Si mes scans ou mes ged on affiche la liste des fichiers correspondants
 *     Si fichier on affiche le détail du fichier
 *     Si envoi on demande à quel destinaire on veut envoyer le fichier
 *     On gère le code pin, les onglets, les envois par mail et par box
 */
public class MesFichiersActivity extends AppCompatActivity {

    Button backButton;
    Button sendButton;
    Button boxButton;
    Button menuButton;
    Button okButton;

    TextView backText;
    TextView sendText;
    TextView boxText;
    TextView menuText;

    FrameLayout ecranContainer;

    SharedPreferences preferences;
    User user;
    public Company selectedCompany;

    Realm realm;

    /**
     * Detached copies of the current list's documents, refilled by toGed or toScans; openFile
     * looks documents up by their position in this list.
     */
    public ArrayList<Documents> documents = new ArrayList<>();
    /**
     * Empty except while the box-sending flow is shown, when it holds "Note de Frais";
     * updateChemin and backFolder read it only when selectedDoc is set.
     */
    public String typeEnvoi = "";

    /**
     * Detached copy taken from documents, so changing it does not write to Realm; sendToBox looks
     * the managed object up again by id before updating it.
     */
    public Documents selectedDocument;
    /**
     * Position in documents of the open file, kept so that backFolder can reopen the preview with
     * openFile.
     */
    public Integer selectedDocumentIndex;
    /**
     * Read by sendToBox, which expects it to hold string members "number" and "tier" by the time
     * the OK button is pressed.
     */
    public JsonObject infoToSend;

    /**
     * Empty at the root, otherwise "Ma GED" or "Mes scans"; it selects both the list backFolder
     * returns to and the third breadcrumb segment.
     */
    String typeDoc = "";
    /**
     * Display name of the open document, or empty when no file is open; when it is not empty, back
     * returns to the list rather than the root.
     */
    String selectedDoc = "";

    /**
     * The "choix" object from the last successful choices call in toBox, kept on the activity so
     * later screens can read it.
     */
    public JsonObject choixComplet;

    /**
     * Replaced by every request that shows a loading dialog; dismissProgress closes whichever
     * dialog was created last.
     */
    ProgressDialog progress;

    /**
     * Set only by toboxForm; sendToBox reads its date, amount and comment fields, so it must exist
     * before OK is pressed.
     */
    MesFichiersEcran6Fragment ecran6;

    /**
     * Closes the Realm instance opened in onCreate; documents already copied out with
     * copyFromRealm remain readable afterwards.
     */
    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesfichiers);

        // Every fragment transaction in this class targets the container through
        // ecranContainer.getId(), so they all pick up the generated id set on the next line.
        ecranContainer = findViewById(R.id.ecranContainer);
        ecranContainer.setId(View.generateViewId());

        // Gson with the custom User and Company adapters, used to rebuild both objects from the
        // JSON stored in the default shared preferences.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(User.class, new UserSerializer());
        gsonBuilder.registerTypeAdapter(Company.class, new CompanySerializer());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userJson = preferences.getString("userJson", null);
        user = gson.fromJson(userJson, new TypeToken<User>(){}.getType());

        // Requires a stored "selectedCompany": updateChemin, called at the end of onCreate, reads
        // its name, and the Realm queries and box calls read its ids.
        String companyJson = preferences.getString("selectedCompany", null);
        selectedCompany = gson.fromJson(companyJson, new TypeToken<Company>(){}.getType());

        backButton = findViewById(R.id.backButton);
        backText = findViewById(R.id.backText);

        sendButton = findViewById(R.id.sendButton);
        sendText = findViewById(R.id.sendText);

        boxButton = findViewById(R.id.boxButton);
        boxText = findViewById(R.id.boxText);

        menuButton = findViewById(R.id.menuButton);
        menuText = findViewById(R.id.menuText);

        okButton = findViewById(R.id.okButton);

        // Only the menu button is visible at the start, because the PIN screen is up and no
        // navigation is possible yet.
        backButton.setVisibility(View.INVISIBLE);
        backText.setVisibility(View.INVISIBLE);

        sendButton.setVisibility(View.INVISIBLE);
        sendText.setVisibility(View.INVISIBLE);

        boxButton.setVisibility(View.INVISIBLE);
        boxText.setVisibility(View.INVISIBLE);

        okButton.setVisibility(View.INVISIBLE);

        menuButton.setVisibility(View.VISIBLE);
        menuText.setVisibility(View.VISIBLE);

        // Listeners are attached by id lookup; these resolve to the same views as the button
        // fields assigned above.
        findViewById(R.id.backButton).setOnClickListener(backFolder);
        findViewById(R.id.menuButton).setOnClickListener(backToMenu);

        findViewById(R.id.sendButton).setOnClickListener(sendTo);
        findViewById(R.id.boxButton).setOnClickListener(toBox);
        findViewById(R.id.okButton).setOnClickListener(sendToBox);

        // Opened here and closed in onDestroy; every query and transaction in this class uses this
        // one instance.
        realm = Realm.getDefaultInstance();

        // Each of the four visible digit boxes clears the whole PIN on focus, so typing always
        // goes through the hidden pinNum field.
        EditText pin1 = findViewById(R.id.pinNum1);
        pin1.setOnFocusChangeListener(codeFocusPin);

        EditText pin2 = findViewById(R.id.pinNum2);
        pin2.setOnFocusChangeListener(codeFocusPin);

        EditText pin3 = findViewById(R.id.pinNum3);
        pin3.setOnFocusChangeListener(codeFocusPin);

        EditText pin4 = findViewById(R.id.pinNum4);
        pin4.setOnFocusChangeListener(codeFocusPin);

        // Hidden input that collects the digits; codeTextChange copies them into the four boxes
        // and starts the check once four characters are in.
        final EditText pinNum = findViewById(R.id.pinNum);
        pinNum.setOnFocusChangeListener(codeFocus);
        pinNum.addTextChangedListener(codeTextChange);

        findViewById(R.id.pinNum1).setOnClickListener(clickOnPin);
        findViewById(R.id.pinNum2).setOnClickListener(clickOnPin);
        findViewById(R.id.pinNum3).setOnClickListener(clickOnPin);
        findViewById(R.id.pinNum4).setOnClickListener(clickOnPin);

        // Focusing pinNum runs codeFocus, which empties it and asks for the soft keyboard.
        pinNum.requestFocus();

        findViewById(R.id.buttonDisconnect).setOnClickListener(disconnect);

        // Draws the first breadcrumb, "company > Mes fichiers", with the last segment in the
        // highlight colour because typeDoc is still empty.
        updateChemin();

    }

    /**
     * Runs only after the user confirms. It deletes the local files, clears every shared
     * preference (including the stored user and company), then opens LoginActivity and finishes
     * this activity with no transition.
     */
    private View.OnClickListener disconnect = new View.OnClickListener() {
        // Déconnexion demande une confirmation, suppression des préférences et des documents en local
        @Override
        public void onClick(View v) {

            new AlertDialog.Builder(MesFichiersActivity.this)
                    .setTitle("Deconnexion")
                    .setMessage("Etes vous sûr de vouloir vous deconnecter ?\nLes fichiers stockés sur l'appareil seront supprimés\nCette opération est irréversible")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Je confirme", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Suppréssion des documents sur le device
                            MyUtils.removeAllDocs(MesFichiersActivity.this);

                            // commit writes synchronously, so the preferences are already empty
                            // when LoginActivity starts.
                            PreferenceManager.getDefaultSharedPreferences(MesFichiersActivity.this).edit().clear().commit();

                            Intent intent = new Intent(MesFichiersActivity.this, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();

                        }})
                    .setNegativeButton("Annuler", null).show();
        }
    };

    /**
     * Tapping a digit box restarts entry from the first digit instead of letting the user edit a
     * single position.
     */
    private View.OnClickListener clickOnPin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetCodePin();
        }
    };

    /**
     * Mirrors the hidden field into the boxes one character per box. For "12", box 1 gets "1" and
     * box 2 gets "2", while boxes 3 and 4 keep their earlier text. The check runs only when the
     * length is exactly 4, and it runs again each time the length returns to 4.
     */
    private TextWatcher codeTextChange = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

            // An empty value, for example from resetCodePin clearing the field, changes nothing.
            if(s.length() > 0){
                EditText numero1 = findViewById(R.id.pinNum1);
                numero1.setText(s.toString().substring(0, 1));
                if(s.length() > 1) {
                    EditText numero2 = findViewById(R.id.pinNum2);
                    numero2.setText(s.toString().substring(1, 2));
                }
                if(s.length() > 2) {
                    EditText numero3 = findViewById(R.id.pinNum3);
                    numero3.setText(s.toString().substring(2, 3));
                }
                if(s.length() > 3) {
                    EditText numero4 = findViewById(R.id.pinNum4);
                    numero4.setText(s.toString().substring(3, 4));
                }

                // The keyboard is hidden before the request starts so it does not stay over the
                // loading dialog.
                if(s.length() == 4) {
                    View view = MesFichiersActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    testCodePin();
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };


    /**
     * Clears the hidden field each time it gains focus, so a new entry always starts from an empty
     * value.
     */
    private View.OnFocusChangeListener codeFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){

                EditText pinnum = (EditText) v;
                pinnum.setText("");

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };

    /**
     * Shared by all four boxes: any of them gaining focus wipes the whole entry and moves focus
     * back to pinNum.
     */
    private View.OnFocusChangeListener codeFocusPin = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                resetCodePin();
            }
        }
    };

    // Verification du code pin
    private void testCodePin(){
        // Rebuilds the code from the four boxes instead of from pinNum; the boxes hold the same
        // digits, one each.
        EditText numero1 = findViewById(R.id.pinNum1);
        String num1 = numero1.getText().toString();
        EditText numero2 = findViewById(R.id.pinNum2);
        String num2 = numero2.getText().toString();
        EditText numero3 = findViewById(R.id.pinNum3);
        String num3 = numero3.getText().toString();
        EditText numero4 = findViewById(R.id.pinNum4);
        String num4 = numero4.getText().toString();

        // For boxes holding "1", "2", "3", "4", this gives "1234", which is sent to the
        // verification endpoint.
        String codePin = num1 + num2 + num3 + num4;

        // Not cancelable, so the user cannot act until one of the callbacks dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage("Chargement...");
        progress.setCancelable(false);
        progress.show();

        // The WSSE token is built from the user stored in preferences; its authorization and WSSE
        // headers go with every server call in this class.
        WsseToken token = new WsseToken(MesFichiersActivity.this.user);

        Entreprise client = ServiceGenerator.createService(Entreprise.class);
        Call<JsonObject> call = client.getVerifPin(token.getAuthorizationHeader(), token.getWsseHeader(), codePin);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if(response.isSuccessful()) {

                    JsonObject responsePinJson = response.body();

                    // Success needs an HTTP success status and a "code" member equal to "ok"; any
                    // other body counts as a refused PIN.
                    if (responsePinJson.get("code") != null && responsePinJson.get("code").getAsString().equals("ok")) {
                        Toast.makeText(getApplicationContext(), "Code Pin accepté", Toast.LENGTH_LONG).show();
                        // true makes toRoot add the menu fragment and hide the PIN layout, because
                        // nothing is in the container yet.
                        toRoot(true);
                    } else {
                        Toast.makeText(getApplicationContext(), "Code Pin refusé", Toast.LENGTH_LONG).show();
                        // A refused code clears all the fields and refocuses pinNum. On HTTP or
                        // network errors the entered digits are kept.
                        resetCodePin();
                    }

                    dismissProgress();

                } else {
                    dismissProgress();
                    Toast.makeText(getApplicationContext(), "Problème lors de la connexion", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dismissProgress();
                Toast.makeText(getApplicationContext(), "Erreur lors de la Connexion, merci de reessayer !", Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Clearing pinNum first triggers codeTextChange with an empty value, which does nothing, so
     * the boxes are cleared separately below.
     */
    private void resetCodePin(){
        final EditText pinNum = findViewById(R.id.pinNum);
        pinNum.setText("");

        EditText pin1 = findViewById(R.id.pinNum1);
        pin1.setText("");

        EditText pin2 = findViewById(R.id.pinNum2);
        pin2.setText("");

        EditText pin3 = findViewById(R.id.pinNum3);
        pin3.setText("");

        EditText pin4 = findViewById(R.id.pinNum4);
        pin4.setText("");

        // Requesting focus runs codeFocus again, which clears pinNum and shows the keyboard.
        pinNum.requestFocus();
    }


    // Affichage de l'ecran menu
    public void toRoot(Boolean addFragment){
        // Shows the root menu fragment and resets all navigation state, so the breadcrumb ends at
        // a highlighted "Mes fichiers".
        MesFichiersEcran2Fragment ecran2 = new MesFichiersEcran2Fragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // The first call after the PIN is accepted adds the fragment and hides the PIN layout;
        // later calls from backFolder pass false and replace whatever screen is shown.
        if(addFragment) {
            ConstraintLayout ecranview = findViewById(R.id.ecranView);

            ecranview.setVisibility(View.GONE);

            fragmentTransaction.add(ecranContainer.getId(), ecran2).commitAllowingStateLoss();
        } else {
            fragmentTransaction.replace(ecranContainer.getId(), ecran2).commitAllowingStateLoss();
        }

        backButton.setVisibility(View.VISIBLE);
        backText.setVisibility(View.VISIBLE);

        sendButton.setVisibility(View.INVISIBLE);
        sendText.setVisibility(View.INVISIBLE);

        boxButton.setVisibility(View.INVISIBLE);
        boxText.setVisibility(View.INVISIBLE);

        okButton.setVisibility(View.INVISIBLE);

        menuButton.setVisibility(View.VISIBLE);
        menuText.setVisibility(View.VISIBLE);

        // Clearing these makes backFolder send the user back to the root from any point until a
        // list is chosen again.
        typeDoc = "";
        selectedDoc = "";
        selectedDocument = null;
        selectedDocumentIndex = null;

        updateChemin();
    }

    // Affiche l'ecran Ma GED avec les documents correspondants
    public void toGed(){
        // GED documents of the selected company, with "type" matched without regard to case. The
        // query is rebuilt on every call, so a document marked uploaded appears with its new name.
        RealmQuery<Documents> query = realm.where(Documents.class)
                .equalTo("type", "ged", Case.INSENSITIVE)
                .equalTo("companyId", selectedCompany.getId());

        // GED lists are sorted by file name, whereas scans are sorted by date.
        RealmResults<Documents> realmDocuments = query.findAllSorted("fileName", Sort.ASCENDING);
        documents.clear();
        // copyFromRealm detaches the results, so the list does not change under the fragments when
        // Realm is written to.
        documents.addAll(realm.copyFromRealm(realmDocuments));

        typeDoc = "Ma GED";
        selectedDoc = "";

        MesFichiersEcran3Fragment ecran3 = new MesFichiersEcran3Fragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.replace(ecranContainer.getId(), ecran3).commitAllowingStateLoss();

        sendButton.setVisibility(View.INVISIBLE);
        sendText.setVisibility(View.INVISIBLE);

        boxButton.setVisibility(View.INVISIBLE);
        boxText.setVisibility(View.INVISIBLE);

        okButton.setVisibility(View.INVISIBLE);

        menuButton.setVisibility(View.VISIBLE);
        menuText.setVisibility(View.VISIBLE);

        selectedDocument = null;
        selectedDocumentIndex = null;

        updateChemin();
    }

    // Affiche l'ecran Mes Scans avec les documents correspondants
    public void toScans(){
        // Same flow as toGed, but for documents of type "scan".
        RealmQuery<Documents> query = realm.where(Documents.class)
                .equalTo("type", "scan", Case.INSENSITIVE)
                .equalTo("companyId", selectedCompany.getId());

        // Scans are listed oldest first by their date field.
        RealmResults<Documents> realmDocuments = query.findAllSorted("date", Sort.ASCENDING);
        documents.clear();
        documents.addAll(realm.copyFromRealm(realmDocuments));

        typeDoc = "Mes scans";
        selectedDoc = "";

        MesFichiersEcran3Fragment ecran3 = new MesFichiersEcran3Fragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.replace(ecranContainer.getId(), ecran3).commitAllowingStateLoss();

        sendButton.setVisibility(View.INVISIBLE);
        sendText.setVisibility(View.INVISIBLE);

        boxButton.setVisibility(View.INVISIBLE);
        boxText.setVisibility(View.INVISIBLE);

        okButton.setVisibility(View.INVISIBLE);

        menuButton.setVisibility(View.VISIBLE);
        menuText.setVisibility(View.VISIBLE);

        selectedDocument = null;
        selectedDocumentIndex = null;

        updateChemin();
    }

    // On ouvre le fichier cliqué par l'utilisateur et on affiche la preview
    public void openFile(Integer id){
        // id is a position in documents, not a Realm id; it must be within the list filled by the
        // last toGed or toScans.
        selectedDocumentIndex = id;
        selectedDocument = documents.get(id);
        selectedDoc = selectedDocument.getDocName();

        // Clearing typeEnvoi puts the breadcrumb and back button in preview mode, which is also
        // how backFolder leaves the box flow.
        typeEnvoi = "";

        sendButton.setVisibility(View.VISIBLE);
        sendText.setVisibility(View.VISIBLE);

        boxButton.setVisibility(View.VISIBLE);
        boxText.setVisibility(View.VISIBLE);

        okButton.setVisibility(View.INVISIBLE);

        menuButton.setVisibility(View.VISIBLE);
        menuText.setVisibility(View.VISIBLE);

        updateChemin();

        // The breadcrumb is updated before the transaction, so the file name shows even while the
        // preview fragment is still being committed.
        MesFichiersEcran4Fragment ecran4 = new MesFichiersEcran4Fragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.replace(ecranContainer.getId(), ecran4).commitAllowingStateLoss();
    }

    // Retour en arrière au bon endroit selon l'emplacement de l'utilisateur
    private View.OnClickListener backFolder = new View.OnClickListener() {
        // Walks back one level. In the box flow (typeEnvoi set) it returns to the file preview;
        // from a preview it returns to the list named by typeDoc; from a list or the root it shows
        // the root menu. If selectedDoc is set but typeDoc matches neither list, nothing happens.
        @Override
        public void onClick(View v) {
            if(!MesFichiersActivity.this.selectedDoc.isEmpty()) {
                if(!typeEnvoi.isEmpty()) {
                    openFile(selectedDocumentIndex);
                } else {
                    if(typeDoc.equals("Mes scans")){
                        toScans();
                    } else if(typeDoc.equals("Ma GED")){
                        toGed();
                    }
                }
            } else {
                toRoot(false);
            }
        }
    };

    // Retour Menu
    private View.OnClickListener backToMenu = new View.OnClickListener() {
        // Leaves this activity for MenuActivity and finishes it, so the PIN is asked again the
        // next time the screen is opened.
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MesFichiersActivity.this, MenuActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    };


    // Affichage de la fenêtre de choix de partage du document
    private View.OnClickListener sendTo = new View.OnClickListener() {
        // Does nothing until a file is open.
        @Override
        public void onClick(View v) {
            if(selectedDocument != null) {

                // Local copies are expected under the app's files directory in documents/, named
                // by the document's fileName.
                File newFile = new File(MesFichiersActivity.this.getFilesDir() + "/documents/" + selectedDocument.getFileName());
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                Uri pdfUri = FileProvider.getUriForFile(MesFichiersActivity.this, "com.garberex.fileprovider", newFile);

                Intent shareIntent = ShareCompat.IntentBuilder.from(MesFichiersActivity.this)
                        .setType(selectedDocument.getMime())
                        .setSubject("Envoyer vers")
                        .setStream(pdfUri)
                        .createChooserIntent()
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // Grants the receiving app read access to the content URI so it can open the file.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(shareIntent);
            }
        }
    };

    // Récupération des choix IBIZA et affichage de l'écran de choix d'envoi vers la box
    private View.OnClickListener toBox = new View.OnClickListener() {
        // Loads the box choices for the company's Ibiza id; only when the answer is "ok" does it
        // enter the box flow and show the choices fragment.
        @Override
        public void onClick(View v) {
            if(selectedDocument != null) {

                progress = new ProgressDialog(MesFichiersActivity.this);
                progress.setMessage("Chargement...");
                progress.setCancelable(false);
                progress.show();

                WsseToken token = new WsseToken(MesFichiersActivity.this.user);

                Entreprise client = ServiceGenerator.createService(Entreprise.class);
                Call<JsonObject> call = client.getChoices(token.getAuthorizationHeader(), token.getWsseHeader(), selectedCompany.getIbiza_id());

                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        if(response.isSuccessful()) {

                            JsonObject result = response.body();

                            if (result.get("code") != null && result.get("code").getAsString().equals("ok")) {

                                // Assumes an "ok" answer always carries a "choix" object.
                                choixComplet = result.get("choix").getAsJsonObject();

                                dismissProgress();

                                // Setting typeEnvoi changes the breadcrumb's last segment and
                                // makes back return to the preview. updateChemin is not called
                                // here, so the breadcrumb keeps its previous text until the next
                                // call.
                                typeEnvoi = "Note de Frais";

                                sendButton.setVisibility(View.INVISIBLE);
                                sendText.setVisibility(View.INVISIBLE);

                                boxButton.setVisibility(View.INVISIBLE);
                                boxText.setVisibility(View.INVISIBLE);

                                okButton.setVisibility(View.INVISIBLE);

                                menuButton.setVisibility(View.VISIBLE);
                                menuText.setVisibility(View.VISIBLE);

                                // The send and box buttons are hidden on this step and come back
                                // in toboxForm.
                                MesFichiersEcran5Fragment ecran5 = new MesFichiersEcran5Fragment();
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                fragmentTransaction.replace(ecranContainer.getId(), ecran5).commitAllowingStateLoss();

                            } else {
                                dismissProgress();
                                Toast.makeText(getApplicationContext(), "Problème lors de la récuperation des elements", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            dismissProgress();
                            Toast.makeText(getApplicationContext(), "Problème lors de la récuperation des elements", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        dismissProgress();
                        Toast.makeText(getApplicationContext(), "Erreur lors de la Connexion, merci de reessayer !", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    // Envoi du document vers la box
    private View.OnClickListener sendToBox = new View.OnClickListener() {
        // Uploads the open file with the form values. On an "ok" answer it marks the local
        // document uploaded, renames it, then reloads the current list.
        @Override
        public void onClick(View v) {
            // The OK button is visible only after toboxForm, so by then ecran6 exists and a
            // document is open.
            if(selectedDocument != null) {

                progress = new ProgressDialog(MesFichiersActivity.this);
                progress.setMessage("Chargement...");
                progress.setCancelable(false);
                progress.show();

                try {

                    // The same local path as sendTo; if the file is missing, the IOException
                    // branch below reports the error and closes the dialog.
                    File myDoc = new File(MesFichiersActivity.this.getFilesDir() + "/documents/" + selectedDocument.getFileName());

                    // The whole file is Base64-encoded in memory and sent inside the request body.
                    String encodedData = MyUtils.encodeFileToBase64Binary(myDoc);

                    final BoxIbizaFile boxIbizaFile = new BoxIbizaFile();
                    boxIbizaFile.setName(selectedDocument.getDocName());
                    boxIbizaFile.setFileName(selectedDocument.getFileName());
                    boxIbizaFile.setMime(selectedDocument.getMime());
                    boxIbizaFile.setEncodedData(encodedData);
                    // Date, amount and reference come from the ecran6 form as typed; third party
                    // and tier come from infoToSend.
                    boxIbizaFile.setDate(ecran6.sendDate.getText().toString());
                    boxIbizaFile.setAmount(ecran6.sendAmount.getText().toString());
                    boxIbizaFile.setThirdParty(infoToSend.get("number").getAsString());
                    boxIbizaFile.setRefPiece(ecran6.sendCommentaire.getText().toString());
                    boxIbizaFile.setTier(infoToSend.get("tier").getAsString());

                    WsseToken token = new WsseToken(MesFichiersActivity.this.user);

                    Entreprise client = ServiceGenerator.createService(Entreprise.class);
                    Call<JsonObject> call = client.postBox(token.getAuthorizationHeader(), token.getWsseHeader(), selectedCompany.getIbiza_id(), boxIbizaFile);

                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                            if(response.isSuccessful()) {

                                JsonObject result = response.body();

                                if (result.get("code") != null && result.get("code").getAsString().equals("ok")) {

                                    // selectedDocument is a detached copy, so the managed object
                                    // is looked up by id in order to write the change inside the
                                    // transaction.
                                    final Documents document = realm.where(Documents.class).equalTo("id", selectedDocument.getId()).findFirst();

                                    // executeTransaction runs the block on this thread and commits
                                    // it before the list is reloaded below.
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            try {
                                                document.setUploaded(true);
                                                // The new display name is tier, underscore, then the
                                                // date text; for tier "T1" and date text "d1" it
                                                // becomes "T1_d1".
                                                document.setDocName(boxIbizaFile.getTier() + "_" + boxIbizaFile.getDate());
                                                realm.copyToRealmOrUpdate(document);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    dismissProgress();

                                    Toast.makeText(getApplicationContext(), "Envoi réussi !", Toast.LENGTH_LONG).show();
                                    // Reloads the list named by typeDoc, which clears the
                                    // selection and shows the renamed document.
                                    if(typeDoc == "Ma GED"){
                                        toGed();
                                    } else if(typeDoc == "Mes scans"){
                                        toScans();
                                    }
                                } else {
                                    dismissProgress();
                                    Toast.makeText(getApplicationContext(), "Erreur lors de l'envoi des Elements", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                dismissProgress();
                                Toast.makeText(getApplicationContext(), "Erreur lors de l'envoi des Elements", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            dismissProgress();
                            Toast.makeText(getApplicationContext(), "Erreur lors de la Connexion, merci de reessayer !", Toast.LENGTH_LONG).show();
                        }
                    });

                } catch (IOException e) {
                    // The catch covers only file reading and encoding; failures in the request are
                    // reported by the callbacks.
                    e.printStackTrace();
                    dismissProgress();
                    Toast.makeText(getApplicationContext(), "Erreur lors de l'envoi des Elements", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    // Affichage du fil d'ariane selon l'emplacement de l'utilisateur
    public void updateChemin(){

        // The highlight colour marks the deepest segment; every other segment keeps the default
        // colour.
        ForegroundColorSpan chemin = new ForegroundColorSpan(getResources().getColor(R.color.colorFilSelected));

        // The company segment is always first. For company "X", typeDoc "Mes scans" and
        // selectedDoc "doc1" the result is "X > Mes fichiers > Mes scans > doc1" with only "doc1"
        // coloured.
        SpannableString attributedCompany = new SpannableString(selectedCompany.getNom() + " > ");
        CharSequence textFil = attributedCompany;

        // At the root, "Mes fichiers" is the last, highlighted segment.
        if(typeDoc.isEmpty()) {

            SpannableString attributedDocuments = new SpannableString("Mes fichiers");
            attributedDocuments.setSpan(chemin, 0, attributedDocuments.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFil = TextUtils.concat(textFil, attributedDocuments);

        } else {

            SpannableString attributedDocuments = new SpannableString("Mes fichiers > ");
            textFil = TextUtils.concat(textFil, attributedDocuments);

            if(selectedDoc.isEmpty()){

                SpannableString attributedTypeDoc= new SpannableString(typeDoc);
                attributedTypeDoc.setSpan(chemin, 0, attributedTypeDoc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textFil = TextUtils.concat(textFil, attributedTypeDoc);

            } else {

                SpannableString attributedTypeDoc= new SpannableString(typeDoc + " > ");
                textFil = TextUtils.concat(textFil, attributedTypeDoc);

                // In preview mode the document name ends the trail.
                if(typeEnvoi.isEmpty()){

                    SpannableString attributedSelectedDoc= new SpannableString(selectedDoc);
                    attributedSelectedDoc.setSpan(chemin, 0, attributedSelectedDoc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textFil = TextUtils.concat(textFil, attributedSelectedDoc);

                } else {
                    // In the box flow typeEnvoi replaces the document name as the last segment,
                    // giving "... > Mes scans > Note de Frais".
                    SpannableString attributedSelectedDoc= new SpannableString(typeEnvoi);
                    attributedSelectedDoc.setSpan(chemin, 0, attributedSelectedDoc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textFil = TextUtils.concat(textFil, attributedSelectedDoc);
                }
            }
        }

        // The breadcrumb is rebuilt from scratch on each call, so it depends only on the three
        // state strings and the company name.
        TextView filAriane = findViewById(R.id.textFil);
        filAriane.setText(textFil);

    }

    // Affichage du formulaire d'envoi de la box
    public void toboxForm(){
        // The form step shows the send, box and OK buttons and hides the menu button, which keeps
        // the user in the flow until back is used.
        sendButton.setVisibility(View.VISIBLE);
        sendText.setVisibility(View.VISIBLE);

        boxButton.setVisibility(View.VISIBLE);
        boxText.setVisibility(View.VISIBLE);

        // OK triggers sendToBox, which reads the fields of the fragment created below.
        okButton.setVisibility(View.VISIBLE);

        menuButton.setVisibility(View.INVISIBLE);
        menuText.setVisibility(View.INVISIBLE);

        // A new fragment each time; sendToBox reads from this last instance.
        ecran6 = new MesFichiersEcran6Fragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.replace(ecranContainer.getId(), ecran6).commitAllowingStateLoss();
    }

    /**
     * Leaves the system back key doing nothing, so moving between levels goes only through the
     * on-screen back button and backFolder.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Checks isShowing so that several error paths can call it without dismissing a dialog that is
     * already closed.
     */
    private void dismissProgress() {
        if(progress.isShowing()){
            progress.dismiss();
        }
    }
}
