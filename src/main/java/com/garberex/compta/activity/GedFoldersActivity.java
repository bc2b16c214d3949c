/*
 * Lets the user browse the company's "ged" folder tree on a remote service, one level at a time,
 * and download files into app storage. onCreate reads the user and company from default shared
 * preferences, builds the first grid from the "foldersString" intent extra, and loads the ids of
 * files already saved for that company from Realm. Tapping a folder fetches its contents and
 * pushes it onto the chemin/cheminNames path, and backFolder pops one level by refetching the
 * parent or the root. Tapping a file decodes its base64 content, writes it under files/documents,
 * records a Documents row and marks it in alreadyDownloaded. All listings are refilled into the
 * single foldersandfiles list given to the adapter, followed by notifyDataSetChanged and a
 * breadcrumb redraw.
 */
package com.garberex.compta.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garberex.compta.R;
import com.garberex.compta.activity.service.Entreprise;
import com.garberex.compta.adapter.GedFoldersAdapter;
import com.garberex.compta.api.ServiceGenerator;
import com.garberex.compta.entities.Company;
import com.garberex.compta.entities.User;
import com.garberex.compta.entities.serializer.CompanySerializer;
import com.garberex.compta.entities.serializer.UserSerializer;
import com.garberex.compta.models.Documents;
import com.garberex.compta.utils.CustomTypefaceSpan;
import com.garberex.compta.utils.MySession;
import com.garberex.compta.utils.MyUtils;
import com.garberex.compta.utils.WsseToken;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GedFoldersActivity extends AppCompatActivity {

    /**
     * Replaced by a new dialog at the start of each request and closed by dismissProgress when
     * that request ends, whatever the outcome.
     */
    ProgressDialog progress;
    Gson gson;
    GedFoldersAdapter gedFoldersAdapter;
    GridView gridview;
    /**
     * Folder array of the listing shown now: the intent extra at start, then the "wsGedFolders"
     * array of the last successful response.
     */
    JsonArray folders;
    /**
     * File array of the last successful response ("wsGedFiles"); not set by the initial listing in
     * onCreate.
     */
    JsonArray files;
    /**
     * Read from the "userJson" preference; a new WsseToken is built from it for every request.
     */
    public User user;
    /**
     * Read from the "selectedCompany" preference; getId filters Realm documents, getIbiza_id is
     * sent with every service call.
     */
    Company selectedCompany;
    SharedPreferences preferences;
    /**
     * Raw objectID values, braces included, of files already saved for this company; filled from
     * Realm in onCreate and added to after each successful save, so a second tap on the same file
     * is refused.
     */
    public ArrayList<String> alreadyDownloaded=new ArrayList<String>();
    /**
     * Backing list of the grid, refilled in place for every listing with folders first, then
     * files. An entry that has a "shortDescription" key is handled as a folder, any other as a
     * file.
     */
    ArrayList<JsonObject> foldersandfiles;
    /**
     * Path of folder ids from the root to the current folder, braces stripped; its size is the
     * depth, 0 at the root. cheminNames holds the matching display names and is always pushed and
     * popped together with it, so both stay the same length.
     */
    ArrayList<String> chemin=new ArrayList<String>();
    ArrayList<String> cheminNames=new ArrayList<String>();


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gedfolders);

        // User and Company are stored in preferences as JSON strings, so their own serializers are
        // registered before parsing them.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(User.class, new UserSerializer());
        builder.registerTypeAdapter(Company.class, new CompanySerializer());
        builder.setPrettyPrinting();
        Gson gson = builder.create();

        // User et Company
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With a missing preference getString returns null and Gson yields null, so both entries
        // must exist before this screen opens; selectedCompany is dereferenced by the Realm query
        // below.
        user = gson.fromJson(preferences.getString("userJson", null),
                new TypeToken<User>() {
                }.getType());
        selectedCompany=gson.fromJson(preferences.getString("selectedCompany", null),
                new TypeToken<Company>() {
                }.getType());

        // Bouttons de menu
        findViewById(R.id.toReturnButton).setOnClickListener(gedToFichiers);
        findViewById(R.id.menuButton).setOnClickListener(gedToMenu);

        //get foldersString
        String foldersString = getIntent().getStringExtra("foldersString");
        JsonParser parser = new JsonParser();
        JsonElement folderstemp = parser.parse(foldersString);

        folders=folderstemp.getAsJsonArray();
        foldersandfiles=new ArrayList<JsonObject>();
        // recupere les folders
        for (int i = 0; i < folders.size(); i++) {
            // Converting each element to a JsonObject gives the list the type it holds; an element
            // that is not a JSON object fails here.
            JsonObject folder = gson.fromJson(folders.get(i),
                    new TypeToken<JsonObject>() {
                    }.getType());
            foldersandfiles.add(folder);
        }

        //recupère les fichier déjà enregistré
        Realm realm=Realm.getDefaultInstance();
        RealmQuery<Documents> query = realm.where(Documents.class).equalTo("type", "ged",Case.INSENSITIVE).equalTo("companyId", selectedCompany.getId());
        RealmResults<Documents> documents = query.findAll();
        for(Documents doc:documents){
            alreadyDownloaded.add(doc.getIbizaObjectId());
        }
        realm.close();


        //updateFil
        updateChemin();

        // onCreate already runs on the UI thread, so this block runs at once, before the
        // disconnect listener below is set.
        runOnUiThread(new Runnable() {
            public void run() {
                gridview = findViewById(R.id.gridview);
                gedFoldersAdapter=new GedFoldersAdapter(GedFoldersActivity.this, foldersandfiles);
                gridview.setAdapter(gedFoldersAdapter);

                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View v, final int position, long id) {
                        // Folder branch: fetch the folder's listing and descend into it only if
                        // the service answers with code "ok".
                        if(foldersandfiles.get(position).get("shortDescription")!=null) {
                            // folder Clicked
                            progress = new ProgressDialog(GedFoldersActivity.this);
                            progress.setMessage("Chargement...");
                            progress.setCancelable(false);
                            progress.show();
                            WsseToken token = new WsseToken(user);
                            // Braces are removed before the id is sent, e.g. "{A1}" becomes "A1";
                            // chemin stores the stripped form, which backFolder sends back
                            // unchanged.
                            final String folderId=foldersandfiles.get(position).get("objectID").getAsString().replace("{","").replace("}","");
                            Entreprise service = ServiceGenerator.createService(Entreprise.class);
                            Call<JsonObject> call = service.getGedFolder(token.getAuthorizationHeader(),
                                    token.getWsseHeader(), selectedCompany.getIbiza_id(), folderId);
                            call.enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    // The path is extended only on an HTTP success with code "ok";
                                    // any other outcome leaves the path and the current listing as
                                    // they were and only shows a toast.
                                    if (response.isSuccessful()) {
                                        JsonObject ediResponse = response.body();
                                        if (ediResponse.get("code")!=null && ediResponse.get("code").getAsString().equals("ok")) {
                                            chemin.add(folderId);
                                            cheminNames.add(foldersandfiles.get(position).get("shortDescription").getAsString());
                                            // Expected body shape: files.wsGedFolders and
                                            // files.wsGedFiles, both arrays; a missing key throws
                                            // here.
                                            folders = ediResponse.get("files").getAsJsonObject().get("wsGedFolders").getAsJsonArray();
                                            files = ediResponse.get("files").getAsJsonObject().get("wsGedFiles").getAsJsonArray();
                                            GsonBuilder builder = new GsonBuilder();
                                            builder.setPrettyPrinting();
                                            Gson gson = builder.create();
                                            // Cleared and refilled rather than replaced, because
                                            // the adapter was given this same list object;
                                            // notifyDataSetChanged then redraws it.
                                            foldersandfiles.clear();
                                            for (int i = 0; i < folders.size(); i++) {
                                                JsonObject folder = gson.fromJson(folders.get(i),
                                                        new TypeToken<JsonObject>() {
                                                        }.getType());
                                                foldersandfiles.add(folder);
                                            }
                                            for (int i = 0; i < files.size(); i++) {
                                                JsonObject file = gson.fromJson(files.get(i),
                                                        new TypeToken<JsonObject>() {
                                                        }.getType());
                                                foldersandfiles.add(file);
                                            }
                                            // The breadcrumb is redrawn after the push so the
                                            // folder just opened shows as the highlighted last
                                            // name.
                                            dismissProgress();
                                            updateChemin();
                                            gedFoldersAdapter.notifyDataSetChanged();
                                        }else{
                                            dismissProgress();
                                            Toast.makeText(getApplicationContext(), "Problème lors de la récuperation des dossiers", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        dismissProgress();
                                        Toast.makeText(getApplicationContext(), "Problème lors de la récuperation des dossiers", Toast.LENGTH_LONG).show();
                                    }
                                }
                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    dismissProgress();
                                    Toast.makeText(getApplicationContext(), "Erreur lors de la Connexion, merci de reessayer !", Toast.LENGTH_LONG).show();
                                }
                            });
                        }else{

                            // Compared with the raw objectID, braces included, which is the form
                            // stored in Realm and in alreadyDownloaded at save time.
                            if(alreadyDownloaded.contains(foldersandfiles.get(position).get("objectID").getAsString())){

                                Toast.makeText(getApplicationContext(), "Ce fichier est présent dans vos fichiers, pour le télécharger à nouveau merci de l'en supprimer !", Toast.LENGTH_LONG).show();

                            }else{
                                // file Clicked
                                progress = new ProgressDialog(GedFoldersActivity.this);
                                progress.setMessage("Téléchargement...");
                                progress.setCancelable(false);
                                progress.show();
                                WsseToken token = new WsseToken(user);
                                // Raw id kept for the duplicate check; the braces are stripped
                                // only for the request.
                                String objectId = foldersandfiles.get(position).get("objectID").getAsString();
                                objectId = objectId.replace("{", "");
                                objectId = objectId.replace("}", "");
                                Entreprise service = ServiceGenerator.createService(Entreprise.class);
                                Call<JsonObject> call = service.getGedFile(token.getAuthorizationHeader(), token.getWsseHeader(), selectedCompany.getIbiza_id(), objectId);
                                call.enqueue(new Callback<JsonObject>() {
                                    @Override
                                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                        if (response.isSuccessful()) {
                                            JsonObject ediResponse = response.body();
                                            if (ediResponse.get("code")!=null && ediResponse.get("code").getAsString().equals("ok")) {
                                                // The body's "file" object carries the base64
                                                // content in encodedData plus fileName, name and
                                                // mime; the decoded bytes are written as they are.
                                                byte[] decoded = Base64.decode(ediResponse.get("file").getAsJsonObject().get("encodedData").getAsString(), Base64.DEFAULT);
                                                String fileName = ediResponse.get("file").getAsJsonObject().get("fileName").getAsString();
                                                String name = ediResponse.get("file").getAsJsonObject().get("name").getAsString();
                                                String mime = ediResponse.get("file").getAsJsonObject().get("mime").getAsString();
                                                final String ibizaObjectId = foldersandfiles.get(position).get("objectID").getAsString();
                                                // A name already in use is prefixed with "0" until
                                                // it is free: if "a.pdf" and "0a.pdf" exist, the
                                                // file is saved as "00a.pdf". The name finally used
                                                // is the one recorded in Realm.
                                                File file = new File(getFilesDir() + "/documents/" + fileName);
                                                while (file.exists()) {
                                                    fileName = "0" + fileName;
                                                    file = new File(getFilesDir() + "/documents/" + fileName);
                                                }
                                                // A server-given fileName such as "../x" resolves
                                                // outside the documents folder and is refused before
                                                // anything is written.
                                                if (!isInsideFolder(new File(getFilesDir() + "/documents/"), file)) {
                                                    dismissProgress();
                                                    Toast.makeText(getApplicationContext(), "Problème lors de la récuperation du fichier", Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                // Realm is updated only after save returns, so a
                                                // failed write leaves no row, the id stays out of
                                                // alreadyDownloaded, and the file can be tapped
                                                // again.
                                                try {
                                                    save(file, decoded);

                                                    // New row keyed by a random UUID. Type "ged", the
                                                    // company id and the raw objectID are exactly what
                                                    // the query in onCreate reads back, so the file
                                                    // stays marked on the next visit.
                                                    Realm realm = Realm.getDefaultInstance();
                                                    realm.beginTransaction();
                                                    Documents doc=realm.createObject(Documents.class, UUID.randomUUID().toString());
                                                    doc.setDate(new Date());
                                                    doc.setFileName(fileName);
                                                    doc.setMime(mime);
                                                    doc.setDocName(name);
                                                    doc.setIbizaId(selectedCompany.getIbiza_id());
                                                    doc.setCompanyId(selectedCompany.getId());
                                                    doc.setType("ged");
                                                    doc.setIbizaObjectId(ibizaObjectId);
                                                    realm.commitTransaction();
                                                    realm.close();
                                                    // Updated in memory as well, so this session blocks
                                                    // a repeat download without querying Realm again.
                                                    alreadyDownloaded.add(ibizaObjectId);
                                                    gedFoldersAdapter.notifyDataSetChanged();

                                                    Toast.makeText(getApplicationContext(), "Document " + name + " sauvegardé !", Toast.LENGTH_LONG).show();
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(getApplicationContext(), "Problème lors de la récuperation du fichier", Toast.LENGTH_LONG).show();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(getApplicationContext(), "Problème lors de la récuperation du fichier", Toast.LENGTH_LONG).show();
                                                } finally {
                                                    // The dialog is closed whether or not the save
                                                    // succeeded. A failed write is told to the user.
                                                    dismissProgress();
                                                }
                                                gedFoldersAdapter.notifyDataSetChanged();
                                            }else{
                                                dismissProgress();
                                                Toast.makeText(getApplicationContext(), "Problème lors de la récuperation du fichier", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            dismissProgress();
                                            Toast.makeText(getApplicationContext(), "Problème lors de la récuperation du fichier", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    // The separator is appended so that a sibling folder whose
                                    // name merely starts with the same text, like "documents2",
                                    // fails the prefix test. If canonical paths can't be resolved,
                                    // the file counts as outside.
                                    private boolean isInsideFolder(File folder, File file) {
                                        try {
                                            String base = folder.getCanonicalPath() + File.separator;
                                            return file.getCanonicalPath().startsWith(base);
                                        } catch (IOException e) {
                                            return false;
                                        }
                                    }

                                    // Writes the whole array and closes the stream even when the
                                    // write throws; the exception goes on to the caller's catch
                                    // blocks. FileNotFoundException is raised if the documents
                                    // folder can't be opened for writing.
                                    private void save(File file, byte[] decoded) throws IOException {
                                        OutputStream output = null;
                                        try {
                                            output = new FileOutputStream(file);
                                            output.write(decoded);
                                        } finally {
                                            if (output != null) {
                                                output.close();
                                            }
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

                    }
                });

            }
        });

        // Bouttons Deconnexion
        findViewById(R.id.buttonDisconnect).setOnClickListener(disconnect);
    }

    /**
     * Builds the breadcrumb from cheminNames: ["A","B"] becomes "A > B", each part set in the
     * gotham font, "A" and the separator in colorFil and "B", the last name, in colorFilSelected.
     * An empty path gives empty text.
     */
    public void updateChemin(){
        int colorFil=getResources().getColor(R.color.colorFil);
        // Created once, since only the last name ever receives it.
        ForegroundColorSpan colorFilSelected=new ForegroundColorSpan(getResources().getColor(R.color.colorFilSelected));
        Typeface gotham = ResourcesCompat.getFont(this, R.font.gothammedium);
        CharSequence textFil= "";
        ListIterator<String> iterator = cheminNames.listIterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            // textFil is a plain String only before the first name is appended, so the separator
            // goes before every name except the first.
            if(!textFil.equals("")) {
                SpannableString part = new SpannableString(" > ");
                part.setSpan(new CustomTypefaceSpan(gotham), 0, part.length(), 0);
                part.setSpan(new ForegroundColorSpan(colorFil), 0, part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textFil = TextUtils.concat(textFil, part);
            }
            SpannableString part = new SpannableString(name);
            part.setSpan(new CustomTypefaceSpan(gotham), 0, part.length(), 0);
            // le dernier element du fil est mis en evidence
            if(iterator.hasNext()){
                part.setSpan(new ForegroundColorSpan(colorFil), 0, part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                part.setSpan(colorFilSelected, 0, part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textFil = TextUtils.concat(textFil, part);
        }
        TextView textView = findViewById(R.id.textFil);
        textView.setText(textFil);
    }
    /**
     * Goes up one level; at the root (chemin empty) it does nothing. With chemin [A,B,C] it
     * requests B's listing, and on success chemin becomes [A,B]. At depth 1 the root listing is
     * requested with gedGet instead.
     */
    public void backFolder(View view) {
        if(!chemin.isEmpty()){
            progress = new ProgressDialog(this);
            progress.setMessage("Chargement...");
            progress.setCancelable(false);
            progress.show();
            WsseToken token = new WsseToken(user);
            Entreprise service = ServiceGenerator.createService(Entreprise.class);
            Call<JsonObject> call;
            // One callback serves both requests. The last path entry is popped only on code "ok",
            // so a failed request keeps the current depth and listing.
            Callback<JsonObject> callback = new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                            JsonObject ediResponse = response.body();
                        if (ediResponse.get("code")!=null && ediResponse.get("code").getAsString().equals("ok")) {
                            chemin.remove(chemin.size()-1);
                            cheminNames.remove(cheminNames.size()-1);
                            folders = ediResponse.get("files").getAsJsonObject().get("wsGedFolders").getAsJsonArray();
                            files = ediResponse.get("files").getAsJsonObject().get("wsGedFiles").getAsJsonArray();
                            GsonBuilder builder = new GsonBuilder();
                            builder.setPrettyPrinting();
                            Gson gson = builder.create();
                            foldersandfiles.clear();
                            for (int i = 0; i < folders.size(); i++) {
                                JsonObject folder = gson.fromJson(folders.get(i),
                                        new TypeToken<JsonObject>() {
                                        }.getType());
                                foldersandfiles.add(folder);
                            }
                            for (int i = 0; i < files.size(); i++) {
                                JsonObject file = gson.fromJson(files.get(i),
                                        new TypeToken<JsonObject>() {
                                        }.getType());
                                foldersandfiles.add(file);
                            }
                            dismissProgress();
                            updateChemin();
                            gedFoldersAdapter.notifyDataSetChanged();
                        }else{
                            dismissProgress();
                            Toast.makeText(getApplicationContext(), "Problème lors de la récuperation des dossiers", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        dismissProgress();
                        Toast.makeText(getApplicationContext(), "Problème lors de la récuperation des dossiers", Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    dismissProgress();
                    Toast.makeText(getApplicationContext(), "Erreur lors de la Connexion, merci de reessayer !", Toast.LENGTH_LONG).show();
                }
            };
            // The parent of the current folder is the second-to-last path entry; at depth 1 the
            // parent is the root, which has no id in chemin.
            if(chemin.size()>1){
                String objectId = chemin.get(chemin.size()-2);
                call = service.getGedFolder(token.getAuthorizationHeader(), token.getWsseHeader(), selectedCompany.getIbiza_id(), objectId);
                call.enqueue(callback);
            }else{
                call = service.gedGet(token.getAuthorizationHeader(), token.getWsseHeader(), selectedCompany.getIbiza_id());
                call.enqueue(callback);
            }
            }
    }

    /**
     * Going up a folder is done through backFolder, and leaving through the menu buttons, never
     * with the system back key.
     */
    @Override
    public void onBackPressed() {
        // Do nothing to prevent back pressed
    }

    /**
     * Asks for confirmation first. On confirm it calls MyUtils.removeAllDocs, clears every default
     * preference, including userJson and selectedCompany, with a synchronous commit, then opens
     * LoginActivity and finishes this screen.
     */
    private View.OnClickListener disconnect = new View.OnClickListener() {
        public void onClick(View v) {
            new AlertDialog.Builder(GedFoldersActivity.this)
                    .setTitle("Deconnexion")
                    .setMessage("Etes vous sûr de vouloir vous deconnecter ?\nLes fichiers stockés sur l'appareil seront supprimés\nCette opération est irréversible")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Je confirme", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            MyUtils.removeAllDocs(GedFoldersActivity.this);
                            PreferenceManager.getDefaultSharedPreferences(GedFoldersActivity.this).edit().clear().commit();
                            Intent myIntent = new Intent(GedFoldersActivity.this, LoginActivity.class);
                            startActivity(myIntent);
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    })
                    .setNegativeButton("Annuler", null).show();
        }
    };

    /**
     * Empties MySession.scans before going to the menu; finish removes this screen, and the zero
     * transition turns off the animation.
     */
    private View.OnClickListener gedToMenu = new View.OnClickListener() {
        public void onClick(View v) {
            MySession.scans.clear();
            Intent myIntent = new Intent(GedFoldersActivity.this, MenuActivity.class);
            startActivity(myIntent);
            overridePendingTransition(0, 0);
            finish();
        }
    };

    /**
     * Returns to MesFichiersActivity and finishes this screen without animation; the current
     * folder path is not kept.
     */
    private View.OnClickListener gedToFichiers = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myIntent = new Intent(GedFoldersActivity.this, MesFichiersActivity.class);
            startActivity(myIntent);
            overridePendingTransition(0, 0);
            finish();
        }
    };

    /**
     * Checking isShowing makes a second call harmless; it relies on the dialog made by the request
     * that is ending.
     */
    private void dismissProgress(){
        if(progress.isShowing()) progress.dismiss();

    }
}
