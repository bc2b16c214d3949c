/*
 * Declares one getter and one setter for each of the ten Documents fields, with matching types.
 * Documents implements them over its own fields, and Realm's proxy subclasses override them. Each
 * getter and setter in Documents goes through these methods.
 */
package io.realm;

import java.util.Date;

public interface DocumentsRealmProxyInterface {
    public int realmGet$companyId();
    public Date realmGet$date();
    public String realmGet$docName();
    public String realmGet$fileName();
    public String realmGet$ibizaId();
    public String realmGet$ibizaObjectId();
    public String realmGet$id();
    public String realmGet$mime();
    public String realmGet$type();
    /**
     * Boxed, so null is a valid result alongside true and false.
     */
    public Boolean realmGet$uploaded();
    public void realmSet$companyId(int value);
    public void realmSet$date(Date value);
    public void realmSet$docName(String value);
    public void realmSet$fileName(String value);
    public void realmSet$ibizaId(String value);
    public void realmSet$ibizaObjectId(String value);
    public void realmSet$id(String value);
    public void realmSet$mime(String value);
    public void realmSet$type(String value);
    public void realmSet$uploaded(Boolean value);
}
