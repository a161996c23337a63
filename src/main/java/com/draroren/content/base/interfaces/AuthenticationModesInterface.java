/*
 * Declares how a set of authentication methods is supplied, both as Rx Observables and as plain
 * lists, with a separate non-root subset and a setter for the login options.
 */
package com.draroren.content.base.interfaces;

import com.draroren.content.base.base.BaseAuthenticationMethods;

import java.util.List;

import rx.Observable;

public interface AuthenticationModesInterface<T extends BaseAuthenticationMethods> {

    Observable<List<T>> getNonRootAuthenticationMethodsObservable();

    Observable<List<T>> getAuthenticationMethodsObservable();

    List<T> getNonRootAuthenticationMethods();

    List<T> getAuthenticationMethods();

    void setLoginOptions(List<T> loginOptions);


}
