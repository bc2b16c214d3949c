/*
 * Stores one document record as a Realm model, with an id, company number, date, names, mime, type
 * and an uploaded flag. Each public getter and setter calls the matching realmGet$ or realmSet$
 * method instead of touching the field. That indirection lets Realm's proxy subclass override
 * those accessors to read and write the managed database. A plain unmanaged instance falls back to
 * the field-backed versions defined at the bottom of the class.
 */
package com.garberex.compta.models;

import io.realm.DocumentsRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Documents extends RealmObject implements DocumentsRealmProxyInterface {

    /**
     * Primary key and required: every stored Documents needs a non-null id, and no two stored
     * Documents may share one.
     */
    @PrimaryKey
    @Required
    private String id;
    /**
     * Primitive int, so a record whose company was never set reads 0 rather than null.
     */
    private int companyId;
    private Date date;
    private String docName;
    private String fileName;
    private String ibizaId;
    private String ibizaObjectId;
    private String mime;
    private String type;
    /**
     * Boxed Boolean, so besides true and false it can be null when never set; code that unboxes
     * getUploaded() must allow for that.
     */
    private Boolean uploaded;

    public Documents() {
        // Only a proxy instance, which is a managed object, has a Realm context to inject; a plain
        // new Documents() skips this and keeps its values in the fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reading through realmGet$id() rather than the id field matters on a proxy, whose override
     * returns the stored value while its own field is not used.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public int getCompanyId() {
        return realmGet$companyId();
    }

    public void setCompanyId(int companyId) {
        realmSet$companyId(companyId);
    }

    public Date getDate() {
        return realmGet$date();
    }

    public void setDate(Date date) {
        realmSet$date(date);
    }

    public String getDocName() {
        return realmGet$docName();
    }

    public void setDocName(String docName) {
        realmSet$docName(docName);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    public void setFileName(String fileName) {
        realmSet$fileName(fileName);
    }

    public String getIbizaId() {
        return realmGet$ibizaId();
    }

    public void setIbizaId(String ibizaId) {
        realmSet$ibizaId(ibizaId);
    }

    public String getIbizaObjectId() {
        return realmGet$ibizaObjectId();
    }

    public void setIbizaObjectId(String ibizaObjectId) {
        realmSet$ibizaObjectId(ibizaObjectId);
    }

    public String getMime() {
        return realmGet$mime();
    }

    public void setMime(String mime) {
        realmSet$mime(mime);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public Boolean getUploaded() {
        return realmGet$uploaded();
    }

    public void setUploaded(Boolean uploaded) {
        realmSet$uploaded(uploaded);
    }

    /**
     * Field-backed accessors used by unmanaged instances; a proxy overrides each of them, so
     * changes made here only affect objects not yet in a Realm.
     */
    @Override
    public int realmGet$companyId() {
        return companyId;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$docName() {
        return docName;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public String realmGet$ibizaId() {
        return ibizaId;
    }

    @Override
    public String realmGet$ibizaObjectId() {
        return ibizaObjectId;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$mime() {
        return mime;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public Boolean realmGet$uploaded() {
        return uploaded;
    }

    /**
     * Setters, like the getters above, write only the local field; on a managed object the proxy's
     * override writes to the database instead.
     */
    @Override
    public void realmSet$companyId(int companyId) {
        this.companyId = companyId;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$docName(String docName) {
        this.docName = docName;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$ibizaId(String ibizaId) {
        this.ibizaId = ibizaId;
    }

    @Override
    public void realmSet$ibizaObjectId(String ibizaObjectId) {
        this.ibizaObjectId = ibizaObjectId;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$mime(String mime) {
        this.mime = mime;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$uploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }
}
