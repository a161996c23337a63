/*
 * Callbacks that the login-option adapters fire when a single authentication method is clicked or
 * when the grouped sublist entry is clicked.
 */
package com.draroren.minutocarreira.initializer.authenticationMethods.adapter;

import com.draroren.flavor.model.AuthenticationMethods;

public interface AuthenticationMethodsListener {

    void onLoginOptionClick(AuthenticationMethods item);

    void onSubListClick();
}
