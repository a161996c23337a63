/*
 * Copies authentication-method data between the plain AuthenticationMethods model and its
 * Realm-persisted counterpart, field by field, in both directions. The single-item methods do the
 * copying and the list methods loop over them, so any change to the field set needs matching edits
 * in toRealm and fromRealm. A null item gives null, and a null list gives an empty list.
 */
package com.draroren.flavor.model.converter;

import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.flavor.model.AuthenticationMethodsRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationMethodsRealmConverter {
    /**
     * Builds a new unmanaged Realm object and does not write it to any Realm, so the caller must
     * insert or copy it.
     */
    public static AuthenticationMethodsRealm toRealm (AuthenticationMethods model) {
        if(model == null) {
            return null;
        }

        AuthenticationMethodsRealm realm = new AuthenticationMethodsRealm();
        realm.setId(model.getId());
        realm.setName(model.getName());
        realm.setImage(model.getImage());
        realm.setAction(model.getAction());
        realm.setActionParam(model.getActionParam());
        realm.setSignUpRequired(model.isSignUpRequired());
        realm.setOrder(model.getOrder());
        realm.setRoot(model.isRoot());

        return realm;
    }

    public static AuthenticationMethods fromRealm (AuthenticationMethodsRealm realm) {
        if(realm == null) {
            return null;
        }

        return new AuthenticationMethods(
                realm.getId(),
                realm.getName(),
                realm.getAction(),
                realm.getImage(),
                realm.getActionParam(),
                realm.isSignUpRequired(),
                realm.getOrder(),
                realm.isRoot()
        );
    }

    /**
     * Keeps the input's order and size, and a null list gives an empty RealmList rather than null.
     */
    public static RealmList<AuthenticationMethodsRealm> toRealmList(List<AuthenticationMethods> models) {
        RealmList<AuthenticationMethodsRealm> ret = new RealmList<AuthenticationMethodsRealm>();
        if(models != null){
            for(AuthenticationMethods model : models) {
                ret.add(toRealm(model));
            }
        }
        return ret;
    }

    /**
     * Accepts any List, including a RealmList read from the database, and a null input gives an
     * empty ArrayList.
     */
    public static List<AuthenticationMethods> fromRealmList(List<AuthenticationMethodsRealm> realms) {
        List<AuthenticationMethods> ret = new ArrayList<AuthenticationMethods>();
        if(realms != null){
            for(AuthenticationMethodsRealm realm : realms) {
                ret.add(fromRealm(realm));
            }
        }
        return ret;
    }
}
