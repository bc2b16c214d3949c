/*
 * Takes one camera photo for the scan flow. onCreate at once hands the camera app a content URI
 * onto a cache file. onActivityResult reads that file back as Base64 into MySession.scans before
 * it moves on. The photo field is the only state the two steps share, so the result handler reads
 * the same file the URI pointed to.
 */
package com.garberex.compta.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.garberex.compta.utils.MySession;
import com.garberex.compta.utils.MyUtils;

import java.io.File;
import java.io.IOException;

/**
 * Asks the device's camera app for a photo; a taken photo joins the session's scans and is
 * previewed, a cancelled one goes back to the menu.
 */
public class PhotoActivity extends AppCompatActivity {

    static final int REQUEST_IMAGE_CAPTURE = 1;

    File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name in the cache directory is fixed, so each capture overwrites the previous one.
        photo = new File(getCacheDir(), "photo.jpg");

        // getUriForFile throws IllegalArgumentException unless the provider with this authority
        // covers the cache directory.
        Uri photoUri = FileProvider.getUriForFile(this, "com.garberex.fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Without the write grant, the camera app could not fill the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent(this, MenuActivity.class);
        // Any result code but RESULT_OK, a cancel included, keeps the menu as target, and a failed
        // read also falls back to it.
        if (resultCode == RESULT_OK) {
            try {
                MySession.scans.add(MyUtils.encodeFileToBase64Binary(photo));
                intent = new Intent(this, PreviewActivity.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        startActivity(intent);
        // No animation here, plus finish below, lets the next screen replace this one without a
        // transition or a back-stack entry.
        overridePendingTransition(0, 0);
        finish();
    }
}
