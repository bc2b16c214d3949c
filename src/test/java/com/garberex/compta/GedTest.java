/*
 * Drives the document-management screen through its grid. It covers browsing folders and going
 * back along the breadcrumb, a folder the server refuses, a download that must neither overwrite a
 * file of the same name nor happen twice, and a file name pointing outside files/documents.
 * gedRoot reaches the screen through the menu button. gedWith builds it directly from a one-item
 * JSON array after menu(0) has logged in and picked the first company. The tests find items by
 * their displayed label through names.
 */
package com.garberex.compta;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.garberex.compta.activity.GedFoldersActivity;
import com.garberex.compta.activity.MenuActivity;
import com.garberex.compta.models.Documents;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GedTest extends AppTestCase {

    private static GedFoldersActivity gedRoot() throws Exception {
        MenuActivity menu = menu(0);
        click(menu, R.id.gedButton);
        return next(GedFoldersActivity.class);
    }

    private static GedFoldersActivity gedWith(String item) throws Exception {
        // The returned menu is unused; the call is made only to log in and choose the first
        // company.
        menu(0);
        return Robolectric.buildActivity(GedFoldersActivity.class, new Intent().putExtra("foldersString", "[" + item + "]")).setup().get();
    }

    private static List<String> names(GedFoldersActivity ged) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((GridView) ged.findViewById(R.id.gridview)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            JsonObject item = (JsonObject) adapter.getItem(i);
            // Folder items carry shortDescription and files carry name, so whichever key is
            // present gives the label shown.
            names.add((item.has("shortDescription") ? item.get("shortDescription") : item.get("name")).getAsString());
        }
        return names;
    }

    /** Taps the item of that name and waits for the answer. */
    private static void tap(GedFoldersActivity ged, String name) throws Exception {
        // The reset lets the wait below see only a toast raised by this tap.
        ShadowToast.reset();
        String breadcrumb = fil(ged);
        GridView grid = ged.findViewById(R.id.gridview);
        grid.performItemClick(null, names(ged).indexOf(name), 0);
        // An answer shows either as a toast, for an error or a saved file, or as a new breadcrumb
        // when a folder opens.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || !fil(ged).equals(breadcrumb));
    }

    @Test
    public void browsesFoldersAndBackWithTheBreadcrumb() throws Exception {
        GedFoldersActivity ged = gedRoot();
        assertEquals(Arrays.asList("Comptabilite 2025", "Juridique"), names(ged));
        // The breadcrumb at the root is empty text.
        assertEquals("", fil(ged));

        tap(ged, "Comptabilite 2025");
        assertEquals(Arrays.asList("Factures", "bilan-2025"), names(ged));
        tap(ged, "Factures");
        assertEquals("Comptabilite 2025 > Factures", fil(ged));
        assertEquals(Arrays.asList("facture-2025-001", "facture-2025-002"), names(ged));

        ShadowToast.reset();
        // backFolder is called directly, with null for its view argument.
        ged.backFolder(null);
        waitFor(() -> fil(ged).equals("Comptabilite 2025"));
        ged.backFolder(null);
        waitFor(() -> fil(ged).isEmpty());
        assertEquals(Arrays.asList("Comptabilite 2025", "Juridique", "lettre-de-mission"), names(ged));
    }

    @Test
    public void unknownFolderIsRefusedByTheServer() throws Exception {
        GedFoldersActivity ged = gedWith("{\"objectID\":\"{00000000-0000-0000-0000-000000000000}\",\"shortDescription\":\"Perdu\"}");
        tap(ged, "Perdu");
        // After a refused folder, the grid keeps its previous items.
        assertEquals("Problème lors de la récuperation des dossiers", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Perdu"), names(ged));
    }

    @Test
    public void downloadsAFileOnceBesideAnotherOfTheSameName() throws Exception {
        GedFoldersActivity ged = gedRoot();
        File documents = new File(ged.getFilesDir(), "documents");
        // An empty file already holds the name, so the download has to pick another one.
        assertTrue(new File(documents, "statuts.pdf").createNewFile());
        tap(ged, "Juridique");

        tap(ged, "statuts");
        assertEquals("Document statuts sauvegardé !", ShadowToast.getTextOfLatestToast());
        // Length 0 proves the existing file was left untouched, and the saved copy went to the
        // name with a 0 prefix.
        assertEquals(0, new File(documents, "statuts.pdf").length());
        assertTrue(new File(documents, "0statuts.pdf").length() > 0);
        Documents doc = Realm.getDefaultInstance().where(Documents.class).equalTo("type", "ged").findFirst();
        assertEquals("0statuts.pdf", doc.getFileName());
        // The record carries the id of the company chosen in row 0, which is 11 in the backend's
        // data.
        assertEquals(11, doc.getCompanyId());
        GridView grid = ged.findViewById(R.id.gridview);
        // Cell 0 of the grid shows its checked mark once the save is done.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.checked).getVisibility());

        tap(ged, "statuts");
        // A second tap on a stored file only warns, so no copy with a 00 prefix appears.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ce fichier est présent dans vos fichiers"));
        assertFalse(new File(documents, "00statuts.pdf").exists());
    }

    @Test
    public void refusesAFileNameOutsideTheDocumentsFolder() throws Exception {
        // A temporary route answers the download with a file name that climbs out of the documents
        // folder.
        backend.createContext("/api/ged/BM001/files/EVIL", exchange -> {
            byte[] answer = ("{\"code\":\"ok\",\"file\":{\"encodedData\":\"JVBERg==\",\"fileName\":\"../evil.pdf\","
                    + "\"name\":\"evil\",\"mime\":\"application/pdf\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(answer);
            }
        });
        try {
            GedFoldersActivity ged = gedWith("{\"objectID\":\"{EVIL}\",\"name\":\"evil\"}");
            tap(ged, "evil");
            assertEquals("Problème lors de la récuperation du fichier", ShadowToast.getTextOfLatestToast());
            // filesDir/evil.pdf is where ../evil.pdf would land if resolved from files/documents.
            assertFalse(new File(ged.getFilesDir(), "evil.pdf").exists());
            assertNull(Realm.getDefaultInstance().where(Documents.class).findFirst());
        } finally {
            // The route is removed even when an assertion fails, because the backend is static and
            // outlives this test.
            backend.removeContext("/api/ged/BM001/files/EVIL");
        }
    }
}
