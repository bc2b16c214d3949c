/*
 * Checks the screens around the menu: choosing a company from the list after login, and the
 * greeting. It covers the buttons that open company choice, the user's files and the camera. It
 * also covers the disconnect, which once confirmed clears documents and preferences and returns to
 * login. Each test starts from the launcher through AppTestCase's helpers, so the backend's data
 * fixes the texts compared.
 */
package com.garberex.compta;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garberex.compta.activity.LoginActivity;
import com.garberex.compta.activity.MenuActivity;
import com.garberex.compta.activity.MesFichiersActivity;
import com.garberex.compta.activity.PhotoActivity;
import com.garberex.compta.activity.SocieteChoiceActivity;
import com.garberex.compta.models.Documents;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MenuTest extends AppTestCase {

    @Test
    public void choosesOneOfTheUsersCompanies() throws Exception {
        logIn(start(), EMAIL, PASSWORD);
        SocieteChoiceActivity choice = next(SocieteChoiceActivity.class);
        ViewGroup rows = choice.findViewById(R.id.layout_societe);
        // The account has two companies, one row each.
        assertEquals(2, rows.getChildCount());
        assertEquals("Société Martin Conseil", ((TextView) rows.getChildAt(1).findViewById(R.id.societeName)).getText().toString());

        rows.getChildAt(1).findViewById(R.id.rootView).performClick();
        next(MenuActivity.class);
        // The chosen company is stored as text in preferences and is recognised here by its code.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(choice).getString("selectedCompany", null).contains("MC002"));
    }

    @Test
    public void menuGreetsAndOpensEachScreen() throws Exception {
        MenuActivity menu = menu(0);
        assertEquals("Bonjour Claire Martin", ((TextView) menu.findViewById(R.id.userName)).getText().toString());
        assertEquals("Société Boulangerie Martin", ((TextView) menu.findViewById(R.id.steName)).getText().toString());

        // next only builds the new screen, and the menu stays usable, so one menu instance opens
        // all three screens.
        click(menu, R.id.toSocieteButton);
        next(SocieteChoiceActivity.class);
        click(menu, R.id.mesfichiersButton);
        next(MesFichiersActivity.class);
        click(menu, R.id.scanButton);
        // Building PhotoActivity runs its onCreate, which sends the camera intent at once.
        next(PhotoActivity.class);
    }

    @Test
    public void disconnectWipesDocumentsAndPreferences() throws Exception {
        MenuActivity menu = menu(0);
        store("scan", "scan.pdf", 0, 11, true);
        File stored = new File(menu.getFilesDir(), "documents/scan.pdf");

        click(menu, R.id.buttonDisconnect);
        // The wipe follows the dialog's positive button.
        confirm();
        next(LoginActivity.class);
        assertFalse(stored.exists());
        assertNull(Realm.getDefaultInstance().where(Documents.class).findFirst());
        // Every preference is gone, the login and the selected company included.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll().isEmpty());
    }
}
