/*
 * A plain mutable holder of nine String values, which ServiceGenerator's Gson turns into a request
 * body through BoxIbizaFileSerializer. Nothing here checks or converts a value, so date and amount
 * carry whatever text the caller formatted, and any field left unset stays null.
 */
package com.garberex.compta.entities;

/**
 * A document sent to the company's accounting box, written to JSON by BoxIbizaFileSerializer.
 */
public class BoxIbizaFile {

    private String name;
    private String fileName;
    private String mime;
    private String encodedData;
    /**
     * This is a String, not a Date, so the form sent is exactly the text the caller set.
     */
    private String date;
    private String amount;
    private String thirdParty;
    private String refPiece;
    private String tier;

    public String getName() {
        return name;
    }

    /**
     * Setters store the reference as given, with no trimming and no null check, and the other
     * setters below do the same.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getEncodedData() {
        return encodedData;
    }

    public void setEncodedData(String encodedData) {
        this.encodedData = encodedData;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getThirdParty() {
        return thirdParty;
    }

    public void setThirdParty(String thirdParty) {
        this.thirdParty = thirdParty;
    }

    public String getRefPiece() {
        return refPiece;
    }

    public void setRefPiece(String refPiece) {
        this.refPiece = refPiece;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }
}
