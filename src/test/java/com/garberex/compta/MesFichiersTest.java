/*
 * Drives the Mes fichiers screen under Robolectric: from the menu button, through the PIN lock, to
 * the GED and scan lists, the page preview, sharing, and sending a document to the box. Every test
 * starts from mesFichiers, and unlocked adds the accepted PIN, so list and sendFirstToBox assume
 * the root screen it leaves behind. Documents are stored before the screen opens. Checks then read
 * back the adapters, the toasts, the Realm records and the files on disk. Each step whose result
 * is not read at once waits with waitFor for a view or a toast to show up.
 */
package com.garberex.compta;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garberex.compta.activity.MenuActivity;
import com.garberex.compta.activity.MesFichiersActivity;
import com.garberex.compta.models.Documents;
import com.garberex.compta.utils.CustomTypefaceSpan;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MesFichiersTest extends AppTestCase {

    /**
     * Opens the activity as a user would, from the menu given by menu(0) through
     * mesfichiersButton, and returns the activity that click started.
     */
    private static MesFichiersActivity mesFichiers() throws Exception {
        MenuActivity menu = menu(0);
        click(menu, R.id.mesfichiersButton);
        return next(MesFichiersActivity.class);
    }

    private static void typePin(MesFichiersActivity files, String pin) throws Exception {
        // Clearing the last toast first stops an older toast from ending the wait at once, so the
        // wait ends only on the answer to this PIN.
        ShadowToast.reset();
        ((EditText) files.findViewById(R.id.pinNum)).setText(pin);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Opens a list, Ma GED or Mes scans, from the root screen. */
    private static GridView list(MesFichiersActivity files, int button) throws Exception {
        // The button may not exist yet right after the PIN is accepted, so it is awaited before
        // the click, and the grid is awaited after it.
        waitFor(() -> files.findViewById(button) != null);
        click(files, button);
        waitFor(() -> files.findViewById(R.id.gridview) != null);
        return files.findViewById(R.id.gridview);
    }

    /**
     * Reads the names straight from the adapter items rather than from drawn views, so the order
     * is the adapter's; a file stored as a.pdf is expected as "a".
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((Documents) grid.getAdapter().getItem(i)).getDocName());
        }
        return names;
    }

    /** Whether the process still holds the file open, as Linux lists it in /proc/self/fd. */
    private static boolean isOpen(File file) throws Exception {
        // Each entry of /proc/self/fd is a link to an open file and getCanonicalFile follows it,
        // so a match on the canonical path means a descriptor still points at the file. This needs
        // a Linux /proc: without it listFiles returns null and the loop fails with a
        // NullPointerException.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reaches the unlocked root screen with "4821", the PIN that pinIsCheckedByTheServer expects
     * to be accepted.
     */
    private static MesFichiersActivity unlocked() throws Exception {
        MesFichiersActivity files = mesFichiers();
        typePin(files, "4821");
        return files;
    }

    @Test
    public void pinIsCheckedByTheServer() throws Exception {
        MesFichiersActivity files = mesFichiers();
        // "1111" is expected to be refused: pinNum4 is emptied for a new try and ecranView stays
        // visible, whereas the accepted PIN below sets it to GONE.
        typePin(files, "1111");
        assertEquals("Code Pin refusé", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) files.findViewById(R.id.pinNum4)).getText().toString());
        assertEquals(View.VISIBLE, files.findViewById(R.id.ecranView).getVisibility());

        typePin(files, "4821");
        assertEquals("Code Pin accepté", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, files.findViewById(R.id.ecranView).getVisibility());
        waitFor(() -> files.findViewById(R.id.maGedButton) != null);
        // The breadcrumb read by fil is expected to gain one step per screen: "Mes fichiers" here,
        // then "Ma GED", the document name or "Facture" in the tests below.
        assertEquals("Boulangerie Martin > Mes fichiers", fil(files));
    }

    @Test
    public void listsTheCompanysFilesSortedAndDeletesAfterConfirmation() throws Exception {
        // a.pdf gets the largest third argument yet is listed first, so the GED list is expected
        // in name order; c.pdf, stored with 12 instead of 11, is expected to be left out of it.
        store("ged", "b.pdf", 1000, 11, false);
        store("ged", "a.pdf", 3000, 11, false);
        store("ged", "c.pdf", 2000, 12, false);
        store("scan", "scan_2.pdf", 2000, 11, false);
        store("scan", "scan_1.pdf", 1000, 11, false);
        MesFichiersActivity files = unlocked();

        assertEquals(Arrays.asList("a", "b"), names(list(files, R.id.maGedButton)));
        assertEquals("Boulangerie Martin > Mes fichiers > Ma GED", fil(files));
        // backButton is expected to return to the root screen, where list can then find
        // mesScansButton.
        click(files, R.id.backButton);
        GridView scans = list(files, R.id.mesScansButton);
        assertEquals(Arrays.asList("scan_1", "scan_2"), names(scans));

        // getView with a null convertView builds a fresh row for scan_1, whose trashButton is
        // clicked in place of a tap on the screen; confirm then answers the confirmation asked for
        // before deleting.
        scans.getAdapter().getView(0, null, scans).findViewById(R.id.trashButton).performClick();
        confirm();
        // Deletion is awaited on the adapter, then checked in both stores: the file under
        // documents/ and the Realm record whose id is the file name "scan_1.pdf".
        waitFor(() -> names(scans).equals(Arrays.asList("scan_2")));
        assertFalse(new File(files.getFilesDir(), "documents/scan_1.pdf").exists());
        assertNull(Realm.getDefaultInstance().where(Documents.class).equalTo("id", "scan_1.pdf").findFirst());
    }

    @Test
    public void previewsEachPageAndSharesTheFile() throws Exception {
        store("ged", "a.pdf", 1000, 11, false);
        MesFichiersActivity files = unlocked();
        GridView grid = list(files, R.id.maGedButton);
        // selectButton of the first row opens the preview, which is read from containerpicture
        // once that view exists.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.selectButton).performClick();
        waitFor(() -> files.findViewById(R.id.containerpicture) != null);
        // Two children are expected for a.pdf. The isOpen check below expects that, once the
        // preview is built, no descriptor of the process still points at the file.
        assertEquals(2, ((ViewGroup) files.findViewById(R.id.containerpicture)).getChildCount());
        assertEquals("Boulangerie Martin > Mes fichiers > Ma GED > a", fil(files));
        assertFalse(isOpen(new File(files.getFilesDir(), "documents/a.pdf")));

        click(files, R.id.sendButton);
        // sendButton is expected to start a chooser whose EXTRA_INTENT, where Intent.createChooser
        // puts it, holds the ACTION_SEND intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content Uri of the com.garberex.fileprovider authority rather
        // than as a file path. Opening it through the content resolver and comparing available()
        // with the file's length checks that the provider serves all of documents/a.pdf.
        assertEquals("content://com.garberex.fileprovider/documents/a.pdf", stream.toString());
        try (InputStream shared = files.getContentResolver().openInputStream(stream)) {
            assertEquals(new File(files.getFilesDir(), "documents/a.pdf").length(), shared.available());
        }
    }

    /** From the list, sends its first document to the box as an invoice of the first supplier: the date sent. */
    private static String sendFirstToBox(MesFichiersActivity files) throws Exception {
        GridView grid = list(files, R.id.maGedButton);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.selectButton).performClick();
        click(files, R.id.boxButton);
        waitFor(() -> files.findViewById(R.id.factureButton) != null);
        // The grid found once factureButton exists is the one whose items are checked and clicked
        // below; its first item must be the supplier "Minoterie Dupont".
        GridView choices = files.findViewById(R.id.gridview);
        click(files, R.id.factureButton);
        assertEquals("Minoterie Dupont", ((JsonObject) choices.getAdapter().getItem(0)).get("tier").getAsString());
        assertEquals("Boulangerie Martin > Mes fichiers > Ma GED > Facture", fil(files));
        // performItemClick at position 0 picks the first supplier without a drawn row, which
        // brings up the sending form.
        choices.performItemClick(null, 0, 0);
        waitFor(() -> files.findViewById(R.id.sendAmount) != null);
        ((EditText) files.findViewById(R.id.sendAmount)).setText("42.50");
        ((EditText) files.findViewById(R.id.sendCommentaire)).setText("F-2025-001");
        // The date is not typed but read from the form as filled in, and it is returned so the
        // caller can match it in the renamed document.
        String date = ((EditText) files.findViewById(R.id.sendDate)).getText().toString();
        // The toast is cleared so the wait below ends only on the send's answer, which stays the
        // latest toast for the caller to read.
        ShadowToast.reset();
        click(files, R.id.okButton);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return date;
    }

    @Test
    public void sendsToTheBoxAndMarksTheDocument() throws Exception {
        store("ged", "a.pdf", 1000, 11, false);
        MesFichiersActivity files = unlocked();
        String date = sendFirstToBox(files);
        assertEquals("Envoi réussi !", ShadowToast.getTextOfLatestToast());
        Documents doc = Realm.getDefaultInstance().where(Documents.class).findFirst();
        assertTrue(doc.getUploaded());
        // After a successful send, the record is expected to be marked uploaded and renamed to the
        // supplier and the form's date, that is "Minoterie Dupont_" followed by the returned date.
        assertEquals("Minoterie Dupont_" + date, doc.getDocName());
        // target/box/BM001/ is where BackendServer writes what a company's box receives: the
        // decoded file under its own name and, beside it, a .json of the other fields sent. So
        // thirdParty and amount are read there, and equal lengths show the whole PDF was uploaded.
        String sent = new String(Files.readAllBytes(Paths.get("target/box/BM001/a.pdf.json")), "UTF-8");
        assertTrue(sent.contains("\"thirdParty\":\"401001\"") && sent.contains("\"amount\":\"42.50\""));
        assertEquals(new File(files.getFilesDir(), "documents/a.pdf").length(), new File("target/box/BM001/a.pdf").length());
        assertFalse(isOpen(new File(files.getFilesDir(), "documents/a.pdf")));

        // The grid is looked up again after the send; the uploaded document's row is expected to
        // carry exactly one CustomTypefaceSpan in its docName.
        GridView grid = files.findViewById(R.id.gridview);
        Spanned name = (Spanned) ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.docName)).getText();
        assertEquals(1, name.getSpans(0, name.length(), CustomTypefaceSpan.class).length);
    }

    @Test
    public void boxRefusesADocumentWithoutContent() throws Exception {
        // vide.pdf is stored with the last argument true, and the box is expected to refuse it.
        store("ged", "vide.pdf", 1000, 11, true);
        MesFichiersActivity files = unlocked();
        sendFirstToBox(files);
        assertEquals("Erreur lors de l'envoi des Elements", ShadowToast.getTextOfLatestToast());
        // getUploaded is expected to stay null, not false, so a refused send leaves the record as
        // it was before any upload.
        assertNull(Realm.getDefaultInstance().where(Documents.class).findFirst().getUploaded());
    }
}
