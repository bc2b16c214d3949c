/*
 * Robolectric tests of the scan flow. The menu's scanButton opens PhotoActivity, camera plays the
 * camera app's side, and each PreviewActivity decides what happens to MySession.scans, the list
 * these screens share. The first test follows adding, retaking, cancelling and dropping scans. The
 * second saves two scans as a single Realm document and checks its PDF with PDFBox.
 */
package com.garberex.compta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.garberex.compta.activity.MenuActivity;
import com.garberex.compta.activity.PhotoActivity;
import com.garberex.compta.activity.PreviewActivity;
import com.garberex.compta.models.Documents;
import com.garberex.compta.utils.MySession;

import org.apache.pdfbox.Loader;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;

import io.realm.Realm;
import io.realm.RealmResults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestCase {

    /** Plays the camera app: writes a landscape JPEG where asked, and answers with the result code. */
    private static void camera(PhotoActivity photo, int resultCode) throws Exception {
        // peekNextStartedActivity only looks, so the wait leaves the capture intent in place for
        // getNextStartedActivity to take.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        if (resultCode == Activity.RESULT_OK) {
            // The picture is 400 wide and 300 high, a landscape shot, written as JPEG into the Uri
            // that PhotoActivity put in EXTRA_OUTPUT; on any other result nothing is written.
            Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream stream = photo.getContentResolver().openOutputStream(output)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
        }
        // receiveResult delivers the answer to PhotoActivity as if the camera app had returned,
        // with no data intent, so the picture can only be found through EXTRA_OUTPUT.
        shadowOf(photo).receiveResult(capture, resultCode, null);
    }

    @Test
    public void scansArePreviewedTurnedAndKeptOrDropped() throws Exception {
        MenuActivity menu = menu(0);
        click(menu, R.id.scanButton);
        camera(next(PhotoActivity.class), Activity.RESULT_OK);
        PreviewActivity preview = next(PreviewActivity.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.previewView)).getDrawable()).getBitmap();
        // The 400 by 300 shot is expected to be shown 300 wide and 400 high, turned to portrait.
        assertEquals(300, shown.getWidth());
        assertEquals(400, shown.getHeight());

        preview.nextScan(null);
        camera(next(PhotoActivity.class), Activity.RESULT_OK);
        // nextScan adds a second shot, making two. newScan on that preview takes the last one off
        // before a new capture, and cancelling that capture goes back to the menu with the first
        // scan kept.
        assertEquals(2, MySession.scans.size());
        next(PreviewActivity.class).newScan(null);
        assertEquals(1, MySession.scans.size());
        camera(next(PhotoActivity.class), Activity.RESULT_CANCELED);
        next(MenuActivity.class);
        assertEquals(1, MySession.scans.size());

        // The first preview is still at hand, and leaving for the menu from it is expected to
        // empty MySession.scans.
        preview.previewToMenu(null);
        next(MenuActivity.class);
        assertTrue(MySession.scans.isEmpty());
    }

    @Test
    public void savesTheScansAsOnePdfDocument() throws Exception {
        // menu(1) is expected to lead to company 12 with ibiza id "MC002", as the saved document's
        // fields show below.
        MenuActivity menu = menu(1);
        click(menu, R.id.scanButton);
        camera(next(PhotoActivity.class), Activity.RESULT_OK);
        next(PreviewActivity.class).nextScan(null);
        camera(next(PhotoActivity.class), Activity.RESULT_OK);

        // savePdf is expected to turn the two scans into one "scan" document whose file, under
        // documents/ with the recorded file name, has one page per scan.
        next(PreviewActivity.class).savePdf(null);
        next(MenuActivity.class);
        assertTrue(MySession.scans.isEmpty());
        RealmResults<Documents> scans = Realm.getDefaultInstance().where(Documents.class).equalTo("type", "scan").findAll();
        assertEquals(1, scans.size());
        assertEquals(12, scans.get(0).getCompanyId());
        assertEquals("MC002", scans.get(0).getIbizaId());
        File pdf = new File(menu.getFilesDir(), "documents/" + scans.get(0).getFileName());
        assertEquals(2, Loader.loadPDF(pdf).getNumberOfPages());
    }
}
