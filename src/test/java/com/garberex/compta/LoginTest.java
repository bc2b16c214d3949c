/*
 * Exercises the login screen end to end. It covers the start state, and a successful login that
 * stores the login and the user JSON but no plain password. It also covers a relaunch that needs
 * no typing, the wipe of stored documents when a different login signs in, and each refusal toast.
 * All tests share the app's default SharedPreferences, read through the preferences field.
 */
package com.garberex.compta;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.garberex.compta.activity.LoginActivity;
import com.garberex.compta.activity.SocieteChoiceActivity;
import com.garberex.compta.models.Documents;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Both fields are taken at construction, after Robolectric has set up this test's application.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void startsOnLoginWithTheDocumentsFolder() {
        start();
        assertTrue(app instanceof MyApplication);
        // MyApplication.onCreate creates this folder before any screen starts.
        assertTrue(new File(app.getFilesDir(), "documents").isDirectory());
    }

    @Test
    public void customerLogsInAndIsRemembered() throws Exception {
        logIn(start(), EMAIL, PASSWORD);
        next(SocieteChoiceActivity.class);
        assertEquals(EMAIL, preferences.getString("login", null));
        // The typed password must appear in no stored preference value.
        assertFalse(preferences.getAll().toString().contains(PASSWORD));
        assertTrue(preferences.getString("userJson", null).contains("\"prenom\": \"Claire\""));

        // With the login kept but the user JSON removed, a fresh launch must still reach company
        // choice, and the user JSON must be stored again.
        preferences.edit().remove("userJson").commit();
        start();
        next(SocieteChoiceActivity.class);
        assertTrue(preferences.getString("userJson", null).contains("Boulangerie Martin"));
    }

    @Test
    public void anotherUsersLoginWipesTheStoredDocuments() throws Exception {
        // This records a different account as the last login, so the file and record stored below
        // must be gone after this login.
        preferences.edit().putString("login", "paul.durand@exemple.fr").commit();
        store("scan", "scan.pdf", 0, 11, true);
        File stored = new File(app.getFilesDir(), "documents/scan.pdf");

        logIn(start(), EMAIL, PASSWORD);
        next(SocieteChoiceActivity.class);
        assertFalse(stored.exists());
        assertNull(Realm.getDefaultInstance().where(Documents.class).findFirst());
    }

    @Test
    public void refusesEachBadLogin() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With a null active network, MyUtils.isNetworkOnline reports the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertRefused(EMAIL, PASSWORD, "Absence de connexion Internet");
        // The network is restored before the next cases, which need the backend to answer.
        shadowOf(connectivity).setActiveNetworkInfo(online);

        assertRefused("inconnu@exemple.fr", PASSWORD, "Compte inexistant");
        assertRefused(EMAIL, "Boulange2024", "Erreur de mot de passe !");
        // Two more accounts each get the clients-only refusal.
        assertRefused("paul.durand@exemple.fr", "Cabinet2025", "Application réservée aux clients");
        assertRefused("luc.bernard@exemple.fr", "Garage2025", "Application réservée aux clients");
        // No refusal may start another screen or store user JSON.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(preferences.getString("userJson", null));
    }

    private void assertRefused(String email, String password, String toast) throws Exception {
        ShadowToast.reset();
        LoginActivity login = logIn(start(), email, password);
        // Every refusal is reported by a toast, so the wait ends as soon as one appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The login screen stays open for another attempt.
        assertFalse(login.isFinishing());
    }
}
