/*
 * Declares the user account operations as rx Observables, so callers get each result
 * asynchronously. The operations are password, CPF and Facebook login, registration, a
 * pre-registration check, password reset and change, profile update and check, MSISDN lookup and
 * token renewal. ServiceUserRepository implements them against the remote user service.
 */
package com.draroren.contextuserb2c.repository;

import com.draroren.contextuserb2c.model.User;

import rx.Observable;

public interface UserRepository {

    Observable<User> login(String login, String password);

    Observable<User> loginCpf(String cpf);

    Observable<User> facebookLogin(String facebookCode, String locale, String clientBalCode, int documentTypeCode);

    Observable<User> register(String name, String email, String password, String cpf, String msisdn, int documentTypeCode, String token);

    /**
     * The emitted String is, in ServiceUserRepository, the action field the service returns.
     */
    Observable<String> check(String email, String msisdn, String cpf, int documentTypeCode, String token);

    Observable<Boolean> resetPassword(String login, int documentTypeCode);

    Observable<String> getMsisdn(String token);

    Observable<User> getNewUserToken(String rootToken, int documentTypeCode);

    Observable<Boolean> changePassword(String token, String oldPassword, String newPassword);

    Observable<Boolean> changeProfile(String token, String cpf);

    Observable<User> checkProfile(String token, String msisdn, String cpf, String deviceCode);
}
