/*
 * Declares a realmGet$ and realmSet$ pair for each of seven fields: five int (id, contentId,
 * pageNumber, startIndex, endIndex) and two String (title, msg).
 */
package io.realm;

public interface AnnotationPDFRealmRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$contentId();
    public void realmSet$contentId(int value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$msg();
    public void realmSet$msg(String value);
    public int realmGet$pageNumber();
    public void realmSet$pageNumber(int value);
    /**
     * startIndex and endIndex are separate int fields, and no constraint between them is declared
     * here.
     */
    public int realmGet$startIndex();
    public void realmSet$startIndex(int value);
    public int realmGet$endIndex();
    public void realmSet$endIndex(int value);
}
