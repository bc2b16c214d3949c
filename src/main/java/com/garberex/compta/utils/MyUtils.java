/*
 * Static helpers shared by screens: hiding the keyboard over a view tree, a connectivity check,
 * the password hash the backend stores, a full wipe of stored documents, and reading a file as
 * Base64. None of them keeps state. removeAllDocs clears the same Realm table and files/documents
 * folder that downloads and scans write to.
 */
package com.garberex.compta.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garberex.compta.models.Documents;

import io.realm.Realm;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyUtils {

    /**
     * A touch on any view but a text field hides the soft keyboard.
     */
    public static void setupUI(View view, final Activity activity) {
        // Text fields get no listener, so tapping one keeps the keyboard open.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View focus = activity.getCurrentFocus();
                    if (focus != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    // Returning false lets the touch go on to the view's own handling, so buttons
                    // still receive their clicks.
                    return false;
                }
            });
        }
        // The recursion covers only the children present now, so views added later get no
        // listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }

    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The backend's stored form of a password: SHA-512 of "password{salt}", hashed again 4999
     * times with the salted text appended, then Base64.
     */
    public static String hashPassword(String salt, String password) {
        try {
            MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
            byte[] salted = (password + "{" + salt + "}").getBytes(StandardCharsets.UTF_8);
            byte[] digest = sha512.digest(salted);
            // i runs from 1 to 4999, which with the first digest makes 5000 rounds. Each round
            // hashes the previous digest followed by the salted bytes.
            for (int i = 1; i < 5000; i++) {
                sha512.update(digest);
                digest = sha512.digest(salted);
            }
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes every stored document: the Realm records and the files under files/documents/.
     */
    public static void removeAllDocs(Context context) {
        Realm realm = Realm.getDefaultInstance();
        // All the deletes sit in one transaction, and close after the commit releases this
        // thread's Realm instance.
        realm.beginTransaction();
        realm.where(Documents.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();

        File[] files = new File(context.getFilesDir() + "/documents/").listFiles();
        // listFiles returns null when the folder is missing or unreadable.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static String encodeFileToBase64Binary(File file) throws IOException {
        // An empty file gives a zero-length array and an empty result. readFully throws
        // EOFException if the file shrinks between the length check and the read.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            input.readFully(bytes);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
