/*
 * Builds the two header values of a WSSE-authenticated request from a User whose password field
 * already holds the hashed password. All four values are fixed at construction, so each request
 * needs a new instance to get a fresh nonce and a new time.
 */
package com.garberex.compta.utils;

import android.util.Base64;

import com.garberex.compta.entities.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * WSSE UsernameToken for one request: a fresh nonce, the creation time and
 * PasswordDigest = Base64(SHA-1(nonce + created + hashed password)).
 */
public class WsseToken {

    private final String username;
    private final String nonce;
    private final String created;
    private final String digest;

    public WsseToken(User user) {
        byte[] nonceBytes = new byte[16];
        new SecureRandom().nextBytes(nonceBytes);
        // Locale.US keeps ASCII digits whatever the device locale, and the UTC zone makes the
        // literal Z true.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        username = user.getUsername();
        nonce = Base64.encodeToString(nonceBytes, Base64.NO_WRAP);
        created = format.format(new Date());
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // The raw nonce bytes go into the digest, while the header carries their Base64 form.
            sha1.update(nonceBytes);
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            digest = Base64.encodeToString(sha1.digest(user.getPassword().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAuthorizationHeader() {
        return "WSSE profile=\"UsernameToken\"";
    }

    public String getWsseHeader() {
        return "UsernameToken Username=\"" + username + "\", PasswordDigest=\"" + digest
                + "\", Nonce=\"" + nonce + "\", Created=\"" + created + "\"";
    }
}
