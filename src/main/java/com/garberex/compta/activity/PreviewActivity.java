/*
 * Shows the newest camera scan, stored as a Base64 string at the end of the shared MySession.scans
 * list, rotated a quarter turn in an ImageView whose aspect ratio follows the rotated image.
 * savePdf decodes every scan in list order, puts each one rotated, resized and centred on its own
 * A4 page of a PDF in the app's files directory, then clears the list, records the file in Realm
 * and opens the menu. nextScan keeps the list and returns to the camera, newScan first drops the
 * shown scan, and previewToMenu discards the whole list. The user and selected company are read
 * from JSON in the default shared preferences, and the company's ids are copied into the saved
 * record.
 */
package com.garberex.compta.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.garberex.compta.R;
import com.garberex.compta.entities.Company;
import com.garberex.compta.entities.User;
import com.garberex.compta.entities.serializer.CompanySerializer;
import com.garberex.compta.entities.serializer.UserSerializer;
import com.garberex.compta.models.Documents;
import com.garberex.compta.utils.MySession;
import com.garberex.compta.utils.MyUtils;

import io.realm.Realm;
import io.realm.exceptions.RealmException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ListIterator;
import java.util.UUID;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class PreviewActivity extends AppCompatActivity {

    SharedPreferences preferences;
    User user;
    Company selectedCompany;

    /**
     * Created in savePdf and closed by dismissProgress, so dismissProgress must only run after
     * savePdf has assigned it.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // The custom adapters read the stored JSON in the same shape their serializers wrote it;
        // pretty printing only affects output.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(User.class, new UserSerializer());
        gsonBuilder.registerTypeAdapter(Company.class, new CompanySerializer());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // getString yields null when a key is absent, and Gson returns null for a null string, so
        // either field can end up null; savePdf reads the company's ids.
        this.user = gson.fromJson(preferences.getString("userJson", null), new TypeToken<User>() {}.getType());
        this.selectedCompany = gson.fromJson(preferences.getString("selectedCompany", null), new TypeToken<Company>() {}.getType());

        // On décode le string en bitmap
        byte[] decodedByte = Base64.decode(MySession.scans.get(MySession.scans.size() - 1), Base64.DEFAULT);
        // The last element is the scan just taken, so the list must hold at least one entry or
        // size() - 1 indexes out of range.
        Bitmap zeBitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);

        // On dimensionne l'imageView en fonction du Bitmap
        int width = zeBitmap.getWidth();
        int height = zeBitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.setRotate(90);
        // Rotating by 90 degrees makes createBitmap return a new bitmap with its sides swapped,
        // for example 1600x1200 becomes 1200x1600; width and height keep the pre-rotation values
        // used below.
        zeBitmap = Bitmap.createBitmap(zeBitmap, 0, 0, width, height, mtx, true);

        // On dit à l'imageView d'afficher le Bitmap
        ImageView previewView = findViewById(R.id.previewView);
        previewView.setImageBitmap(zeBitmap);

        // Modification des contraintes de l'imageView
        ConstraintLayout containerpicture = findViewById(R.id.containerpicture);
        // The pre-rotation height/width equals the rotated width/height; for 1600x1200 this gives
        // 0.75, which matches the 1200x1600 bitmap on screen.
        float ratio = (float) height / width;
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the container's current constraints, so applying the set changes only the
        // image's ratio.
        constraintSet.clone(containerpicture);
        constraintSet.setDimensionRatio(R.id.previewView, String.valueOf(ratio));
        containerpicture.setConstraintSet(constraintSet);

        ScrollView scrollView = findViewById(R.id.scrollview);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        findViewById(R.id.buttonDisconnect).setOnClickListener(disconnect);
    }

    /**
     * Asks before logging out; on confirm it deletes stored documents, clears every default
     * preference including the user and company JSON, and opens the login screen with no
     * transition. Cancel only closes the dialog.
     */
    private View.OnClickListener disconnect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(PreviewActivity.this)
                    .setTitle("Deconnexion")
                    .setMessage("Etes vous sûr de vouloir vous deconnecter ?\nLes fichiers stockés sur l'appareil seront supprimés\nCette opération est irréversible")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Je confirme", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            MyUtils.removeAllDocs(PreviewActivity.this);
                            // commit writes synchronously, so the cleared preferences are saved
                            // before LoginActivity starts.
                            PreferenceManager.getDefaultSharedPreferences(PreviewActivity.this).edit().clear().commit();

                            Intent intent = new Intent(PreviewActivity.this, LoginActivity.class);
                            PreviewActivity.this.startActivity(intent);
                            PreviewActivity.this.overridePendingTransition(0, 0);
                            finish();
                        }
                    })
                    .setNegativeButton("Annuler", null).show();
        }
    };

    /**
     * Fonction pour créer un pdf contenant toutes les images de la session
     */
    public void savePdf(View view) {
        progress = new ProgressDialog(this);
        progress.setMessage("Sauvegarde...");
        // The non-cancellable dialog blocks input while the background work runs; it is closed on
        // success from the UI thread or in each catch below.
        progress.setCancelable(false);
        progress.show();

        // Decoding, PDF writing and the Realm write run on AsyncTask's background executor, off
        // the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Définition de la date
                Calendar cal = Calendar.getInstance();
                Date currentLocalTime = cal.getTime();
                DateFormat date = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
                DateFormat fileDateFormat = new SimpleDateFormat("'scan'_yyyy_MM_dd_HH_mm_ss'.pdf'");

                String docName = date.format(currentLocalTime);
                // Both names come from the same instant; the quoted literals make the file name
                // scan_ + underscore-separated fields + .pdf, with no slashes or colons, while
                // docName keeps them as a display label.
                String fileName = fileDateFormat.format(currentLocalTime);

                // The documents folder must already exist, or FileOutputStream throws
                // FileNotFoundException, which is handled below.
                File file = new File(getFilesDir() + "/documents/" + fileName);

                try {
                    // Création d'un document PDF
                    Document document = new Document();
                    PdfWriter.getInstance(document, new FileOutputStream(file));
                    document.open();
                    document.setPageSize(PageSize.A4);
                    document.addCreationDate();
                    document.addAuthor("123 Entreprise");
                    document.addCreator("123 Entreprise");

                    // A4 in iText is 595x842 points; these bounds drive both the resize and the
                    // centring of every page.
                    Rectangle documentRect = document.getPageSize();

                    // Pages follow the order the scans were taken; the hasNext check before
                    // newPage keeps a blank page from being added after the last image.
                    ListIterator<String> i = MySession.scans.listIterator();
                    while (i.hasNext()) {
                        // On décode le string en bitmap
                        byte[] decodedByte = Base64.decode(i.next(), Base64.DEFAULT);
                        Bitmap zeBitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);

                        int width = zeBitmap.getWidth();
                        int height = zeBitmap.getHeight();

                        Matrix mtx = new Matrix();
                        mtx.setRotate(90);
                        zeBitmap = Bitmap.createBitmap(zeBitmap, 0, 0, width, height, mtx, true);

                        // On resize pour la bonne taille en conservant le ratio
                        zeBitmap = resizeBitmap(zeBitmap, (int) documentRect.getWidth(), (int) documentRect.getHeight());

                        // On converti le bitmap en byteArray
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 50 has no effect.
                        zeBitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                        byte[] byteArray = stream.toByteArray();

                        Image image = Image.getInstance(byteArray);
                        // scaleToFit keeps the aspect ratio: 631x842 becomes 595 wide and about
                        // 794 tall.
                        if (zeBitmap.getWidth() > documentRect.getWidth() || zeBitmap.getHeight() > documentRect.getHeight()) {
                            image.scaleToFit(documentRect.getWidth(), documentRect.getHeight());
                        }
                        // Centres the image on the page; for 595x794 that gives x = 0 and y = (842
                        // - 794) / 2 = 24.
                        image.setAbsolutePosition((documentRect.getWidth() - image.getScaledWidth()) / 2, (documentRect.getHeight() - image.getScaledHeight()) / 2);

                        document.add(image);
                        if (i.hasNext()) {
                            document.newPage();
                        }
                    }
                    document.close();

                    // On supprime les anciennes data de MySession du tableau de String
                    MySession.scans.clear();

                    // The Realm instance is opened on this background thread and closed here after
                    // the commit, because instances are bound to their thread.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();

                    // Sauvegarder les infos du document dans Realm
                    final Documents documents = realm.createObject(Documents.class, UUID.randomUUID().toString());
                    documents.setDate(new Date());
                    documents.setFileName(fileName);
                    documents.setMime("application/pdf");
                    documents.setDocName(docName);
                    documents.setIbizaId(selectedCompany.getIbiza_id());
                    documents.setCompanyId(selectedCompany.getId());
                    documents.setType("scan");

                    realm.commitTransaction();
                    realm.close();

                    // Closing the dialog, showing the toast and navigating all touch the UI, so
                    // they are posted to the main thread.
                    PreviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            Toast.makeText(getApplicationContext(), "Scan " + docName + " sauvegardé !", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(PreviewActivity.this, MenuActivity.class);
                            PreviewActivity.this.startActivity(intent);
                            PreviewActivity.this.overridePendingTransition(0, 0);
                            finish();
                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    dismissProgress();
                } catch (DocumentException e) {
                    e.printStackTrace();
                    dismissProgress();
                } catch (IOException e) {
                    e.printStackTrace();
                    dismissProgress();
                } catch (RealmException e) {
                    e.printStackTrace();
                    dismissProgress();
                }
            }
        });
    }

    /**
     * Fonction pour passer à un scan suivant
     */
    public void nextScan(View view) {
        // The scan list is kept, so the next photo is appended to the same PDF session.
        Intent intent = new Intent(this, PhotoActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Fonction pour supprimer la dernière photo et reprendre une autre photo
     */
    public void newScan(View view) {
        // Removes the scan shown here; it relies on the list holding at least one entry.
        MySession.scans.remove(MySession.scans.size() - 1);
        Intent intent = new Intent(this, PhotoActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Fonction pour retourner au Menu principal et supprimer la session
     */
    public void previewToMenu(View view) {
        //On supprime les anciennes data de MySession du tableau de String
        MySession.scans.clear();
        // Nothing is written to disk, so the discarded scans are lost.
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Fonction pour fermer le dialogue de progression
     */
    private void dismissProgress() {
        // The guard lets this run whether or not the dialog is still shown.
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Fits the longer side to its limit: wider than tall fits the width, otherwise (square
     * included) fits the height, with the other side scaled in proportion and truncated by integer
     * division. For 1600x1200 into 595x842 this gives 595x446. The other side can still exceed its
     * limit, which savePdf handles with scaleToFit; filter false skips smoothing.
     */
    private Bitmap resizeBitmap(Bitmap original, int maxWidth, int maxHeight) {
        int outWidth;
        int outHeight;

        int inWidth = original.getWidth();
        int inHeight = original.getHeight();

        if (inWidth > inHeight) {
            outWidth = maxWidth;
            outHeight = (inHeight * maxWidth) / inWidth;
        } else {
            outHeight = maxHeight;
            outWidth = (inWidth * maxHeight) / inHeight;
        }

        return Bitmap.createScaledBitmap(original, outWidth, outHeight, false);
    }
}
