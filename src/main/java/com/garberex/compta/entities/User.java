/*
 * Account data as Gson reads it from the backend's JSON. Only username and password have setters,
 * so those are the only values the client can change. The password field is the value WsseToken
 * feeds into its digest as the hashed password, not the typed text.
 */
package com.garberex.compta.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The user account. The field names are the JSON keys of UserSerializer and of api/me.
 */
public class User {

    private int id;
    private String username;
    private String password;
    private String salt;
    private String nom;
    private String prenom;
    private String tel;
    private String email;
    private String ste;
    private String plainPassword;
    /**
     * This stays null when the JSON has no companies key, so callers that iterate it must check.
     */
    private List<Company> companies;
    /**
     * The field is boxed, so getEnabled can return null, and unboxing that would throw.
     */
    private Boolean enabled;
    /**
     * It starts empty, so JSON without roles still gives an empty list rather than null.
     */
    private List<String> roles = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSalt() {
        return salt;
    }

    public String getNom() {
        return nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public String getSte() {
        return ste;
    }

    public String getPlainPassword() {
        return plainPassword;
    }

    public List<Company> getCompanies() {
        return companies;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public List<String> getRoles() {
        return roles;
    }
}
