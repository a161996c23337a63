/*
 * Declares a realmGet$ and realmSet$ pair for each of six fields: four int (id, contentId,
 * spineIndex, titleIndex) and two String (title, msg).
 */
package io.realm;

public interface AnnotationRealmRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$contentId();
    public void realmSet$contentId(int value);
    public int realmGet$spineIndex();
    public void realmSet$spineIndex(int value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$msg();
    public void realmSet$msg(String value);
    public int realmGet$titleIndex();
    public void realmSet$titleIndex(int value);
}
