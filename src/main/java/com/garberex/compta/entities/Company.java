package com.garberex.compta.entities;

/**
 * A company of the user. The field names are the JSON keys of CompanySerializer and of api/me.
 */
public class Company {

    private int id;
    private String nom;
    private String ibiza_id;

    public int getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public String getIbiza_id() {
        return ibiza_id;
    }
}
