/*
 * Logs a user in with two remote calls: the first looks up the account by email to get its salt,
 * and the second hashes the password with that salt and sends WSSE headers to check the
 * credentials. On success the account must be enabled and hold ROLE_CUSTOMER. The login, the
 * hashed password and the user as JSON are then saved in the default SharedPreferences, and the
 * company-choice screen opens. On start, a remembered login and password trigger this login
 * automatically. The shared progress dialog is shown by loginAccount and dismissed by whichever
 * callback ends the chain.
 */
package com.garberex.compta.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garberex.compta.R;
import com.garberex.compta.activity.service.Entreprise;
import com.garberex.compta.api.ServiceGenerator;
import com.garberex.compta.entities.Company;
import com.garberex.compta.entities.User;
import com.garberex.compta.entities.serializer.CompanySerializer;
import com.garberex.compta.entities.serializer.UserSerializer;
import com.garberex.compta.utils.MyUtils;
import com.garberex.compta.utils.WsseToken;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    /**
     * Created anew by each loginAccount call; dismissProgress reads it without a null check, so it
     * is only called from callbacks of requests started after that.
     */
    ProgressDialog progress;
    SharedPreferences preferences;
    /**
     * Holds the account returned by the credential check, with its password replaced by the hash
     * before it is serialized.
     */
    User myUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyUtils.setupUI(findViewById(R.id.activityRoot), this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        EditText email = findViewById(R.id.emailInput);
        if( preferences.getString("login",null) != null ){
            email.setText(preferences.getString("login",null));
            // The remembered password is its hash: an empty password field logs in with it.
            if( preferences.getString("password",null) != null ){
                loginAccount(null);
            }
        }

        EditText passwordInput = findViewById(R.id.passwordInput);

        // Either the Enter key or the keyboard's Done action starts a login; returning false
        // leaves the event unconsumed so default handling still runs.
        passwordInput.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                            (actionId == EditorInfo.IME_ACTION_DONE)) {
                        LoginActivity.this.loginAccount(null);
                    }
                    return false;
                }
            }
        );
    }

    /**
     * Takes a View so it matches the click-handler signature; callers here pass null and the
     * parameter is never read.
     */
    public void loginAccount(View view){
        if( MyUtils.isNetworkOnline(this) ){
            EditText email = findViewById(R.id.emailInput);

            progress = new ProgressDialog(this);
            progress.setMessage("Connexion...");
            progress.setCancelable(false);
            progress.show();

            Entreprise entreprise = ServiceGenerator.createService(Entreprise.class);
            // The lookup needs only the email; its answer supplies the salt for the second step.
            Call<User> call = entreprise.user(email.getText().toString());
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                        User user = response.body();
                        // The progress dialog stays up here, because loginAccount_verify's
                        // callbacks dismiss it.
                        LoginActivity.this.loginAccount_verify(user.getSalt());
                    } else {
                        // Any non-success HTTP status from the lookup is reported as a missing
                        // account.
                        LoginActivity.this.dismissProgress();
                        Toast.makeText(getApplicationContext(), "Compte inexistant", Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    LoginActivity.this.dismissProgress();
                    Toast.makeText(getApplicationContext(), "Erreur lors de la "+ "Connexion, merci de reessayer !", Toast.LENGTH_LONG).show();
                }
            });
        }else{
            Toast.makeText(getApplicationContext(),"Absence de connexion Internet",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the credentials for the second call. A typed password is hashed with the salt; an
     * empty field falls back to the stored hash, or "" if none is stored. For example, the
     * automatic login from onCreate leaves the field empty, so the remembered hash is sent.
     */
    private void loginAccount_verify(String salt){
        EditText email = findViewById(R.id.emailInput);
        EditText pass = findViewById(R.id.passwordInput);
        final String hashedPassword = pass.getText().length() > 0 ? MyUtils.hashPassword(salt,pass.getText().toString()) : preferences.getString("password", "");
        User user = new User();
        user.setUsername(email.getText().toString());
        user.setPassword(hashedPassword);
        // The token is derived from the username and the hash and supplies both headers of the me
        // call.
        WsseToken token = new WsseToken(user);
        Entreprise entreprise = ServiceGenerator.createService(Entreprise.class);

        Call<User> call = entreprise.me(token.getAuthorizationHeader(),token.getWsseHeader());

        call.enqueue(new Callback<User>() {

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    User user = response.body();
                    LoginActivity.this.dismissProgress();

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(User.class, new UserSerializer());
                    gsonBuilder.registerTypeAdapter(Company.class, new CompanySerializer());
                    gsonBuilder.setPrettyPrinting();
                    Gson gson = gsonBuilder.create();

                    // A missing body, a missing ROLE_CUSTOMER role or a disabled account all show
                    // the same message, write nothing and keep this screen open.
                    if( user != null && user.getRoles().contains("ROLE_CUSTOMER") ) {
                        if( user.getEnabled() ) {
                            // If a different email was remembered, removeAllDocs runs before the
                            // new login is saved. For example, stored "a" and typed "b" removes
                            // them; a first login, with nothing stored, removes nothing.
                            if (LoginActivity.this.preferences.getString("login", null) != null) {
                                if (!LoginActivity.this.preferences.getString("login", null).equals(email.getText().toString())) {
                                    MyUtils.removeAllDocs(LoginActivity.this);
                                }
                            }
                            // Saving the hash is what lets onCreate log in automatically next
                            // time.
                            saveIdentifiants(email.getText().toString(), hashedPassword);

                            myUser = user;
                            // The hash goes into the JSON so MenuActivity can rebuild a WsseToken
                            // from the stored user.
                            myUser.setPassword(hashedPassword);
                            String userJson = gson.toJson(myUser);
                            Toast.makeText(getApplicationContext(), "Connexion OK !", Toast.LENGTH_LONG).show();
                            // MenuActivity reads this "userJson" entry back with the same type
                            // adapters.
                            LoginActivity.this.preferences.edit().putString("userJson",userJson).apply();

                            Intent intent = new Intent(LoginActivity.this, SocieteChoiceActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        }else{
                            Toast.makeText(getApplicationContext(), "Application réservée aux clients", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Application réservée aux clients", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A non-success status on the credential check is reported as a wrong
                    // password.
                    LoginActivity.this.dismissProgress();
                    Toast.makeText(getApplicationContext(), "Erreur de mot de passe !", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<User> call, Throwable t) {
                LoginActivity.this.dismissProgress();
                Toast.makeText(getApplicationContext(), "Erreur lors de la "+ "Connexion, merci de réessayer !", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Two separate edits, each applied asynchronously.
     */
    private void saveIdentifiants(String login, String password){
        preferences.edit().putString("login",login).apply();
        preferences.edit().putString("password",password).apply();
    }

    private void dismissProgress(){
        if( progress.isShowing() )
            progress.dismiss();
    }

    /**
     * The empty body swallows the back key, so this screen cannot be left with it.
     */
    @Override
    public void onBackPressed() {

    }
}
