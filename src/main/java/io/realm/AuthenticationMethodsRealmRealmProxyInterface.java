/*
 * Declares a realmGet$ and realmSet$ pair for each of eight fields: two int (id, order), four
 * String (name, image, action, actionParam) and two boolean (root, signUpRequired).
 */
package io.realm;

public interface AuthenticationMethodsRealmRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public String realmGet$action();
    public void realmSet$action(String value);
    public String realmGet$actionParam();
    public void realmSet$actionParam(String value);
    public int realmGet$order();
    public void realmSet$order(int value);
    /**
     * root and signUpRequired use primitive boolean, so their getters can never return null.
     */
    public boolean realmGet$root();
    public void realmSet$root(boolean value);
    public boolean realmGet$signUpRequired();
    public void realmSet$signUpRequired(boolean value);
}
