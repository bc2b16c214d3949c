package com.garberex.compta;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garberex.compta.activity.LoginActivity;
import com.garberex.compta.activity.MenuActivity;
import com.garberex.compta.activity.SocieteChoiceActivity;
import com.garberex.compta.models.Documents;
import com.garberex.compta.utils.MySession;
import com.garberex.compta.utils.MyUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import backend.BackendServer;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, screen after screen as a user
 * goes through them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

    static final String EMAIL = "claire.martin@exemple.fr";
    static final String PASSWORD = "Boulange2025";

    static HttpServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(BackendServer.PORT);
        }
    }

    @Before
    public void emptySession() {
        MyUtils.removeAllDocs(RuntimeEnvironment.getApplication());
        MySession.scans.clear();
        // Each test has new app folders, which the FileProvider would otherwise keep from the last.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Runs the main looper until the condition holds, while the backend answers. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the app to start another screen, and starts it as Android would. */
    static <T extends Activity> T next(Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The launcher screen, started from the manifest. */
    static LoginActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /** Types the credentials and taps the login button. */
    static LoginActivity logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailInput)).setText(email);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
        ((ViewGroup) login.findViewById(R.id.activityRoot)).getChildAt(2).performClick();
        return login;
    }

    /** Logs in from the start and picks the company of that row: the menu. */
    static MenuActivity menu(int row) throws Exception {
        logIn(start(), EMAIL, PASSWORD);
        SocieteChoiceActivity choice = next(SocieteChoiceActivity.class);
        ViewGroup rows = choice.findViewById(R.id.layout_societe);
        rows.getChildAt(row).findViewById(R.id.rootView).performClick();
        return next(MenuActivity.class);
    }

    /** Stores a document as the GED download and the scan save do: its file and its record. */
    static void store(String type, String fileName, long date, int companyId, boolean empty) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "documents/" + fileName);
        Files.write(file.toPath(), empty ? new byte[0] : Files.readAllBytes(Paths.get("stubs/backend/ged/BM001/Comptabilite 2025/bilan-2025.pdf")));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Documents doc = realm.createObject(Documents.class, fileName);
        doc.setType(type);
        doc.setFileName(fileName);
        doc.setDocName(fileName.replace(".pdf", ""));
        doc.setDate(new Date(date));
        doc.setMime("application/pdf");
        doc.setCompanyId(companyId);
        realm.commitTransaction();
    }

    /** The breadcrumb of the GED and My files screens. */
    static String fil(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textFil)).getText().toString();
    }

    /** Confirms the dialog on screen, as disconnect and delete ask. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
