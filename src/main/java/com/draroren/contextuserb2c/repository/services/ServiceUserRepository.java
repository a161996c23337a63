/*
 * Implements UserRepository by calling the remote user service through UserApi and turning each
 * asynchronous reply into an Observable. Every method creates a PublishSubject and builds the
 * request. It then sends the call with a callback that is given both the subject and the response
 * payload class to parse, and returns the subject at once. Most calls also send the app
 * identifier, device and language, read from the ContextInfo singleton at call time; the class
 * keeps no state of its own. A PublishSubject delivers only items emitted after subscription, so
 * callers should subscribe to the returned Observable immediately.
 */
package com.draroren.contextuserb2c.repository.services;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.repository.services.ServiceCallback;
import com.draroren.contextuserb2c.api.UserApi;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.repository.UserRepository;
import com.draroren.contextuserb2c.repository.payload.ChangePasswordPayload;
import com.draroren.contextuserb2c.repository.payload.ChangeProfilePayload;
import com.draroren.contextuserb2c.repository.payload.CheckPayload;
import com.draroren.contextuserb2c.repository.payload.CheckResponsePayload;
import com.draroren.contextuserb2c.repository.payload.LoginCpfPayload;
import com.draroren.contextuserb2c.repository.payload.LoginFacebookPayload;
import com.draroren.contextuserb2c.repository.payload.LoginPayload;
import com.draroren.contextuserb2c.repository.payload.LoginResponsePayload;
import com.draroren.contextuserb2c.repository.payload.MsisdnResponsePayload;
import com.draroren.contextuserb2c.repository.payload.ProfilePayload;
import com.draroren.contextuserb2c.repository.payload.ProfileResponsePayload;
import com.draroren.contextuserb2c.repository.payload.ProfileUpdateResponsePayload;
import com.draroren.contextuserb2c.repository.payload.ResetPasswordPayload;
import com.draroren.contextuserb2c.repository.payload.ResetPasswordResponsePayload;
import com.draroren.contextuserb2c.repository.payload.SigninPayload;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ServiceUserRepository implements UserRepository {

    @Override
    public Observable<User> login(String login, String password) {

        // The subject is handed to the callback so the reply can reach it later, while returning
        // it straight away keeps the call asynchronous.
        PublishSubject<User> obs = PublishSubject.create();

        // LoginResponsePayload is the parse target, so the emitted User carries the session token
        // and, when the id is non-zero, the id.
        UserApi.getServices()
                .login(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), new LoginPayload(login, password))
                .enqueue(new ServiceUserCallback<>(obs, LoginResponsePayload.class));

        return obs;
    }

    @Override
    public Observable<User> loginCpf(String cpf) {

        PublishSubject<User> obs = PublishSubject.create();

        // Unlike login, this call also sends the token of the user already held by ContextInfo's
        // user manager, so a user must be present there before calling.
        UserApi.getServices()
                .loginCpf(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), ContextInfo.getInstance().getUserManager().getUser().getToken(), new LoginCpfPayload(cpf))
                .enqueue(new ServiceUserCallback<>(obs, LoginResponsePayload.class));

        return obs;
    }

    @Override
    public Observable<User> facebookLogin(String facebookCode, String locale, String clientBalCode, int documentTypeCode) {

        PublishSubject<User> obs = PublishSubject.create();

        // The four arguments go into LoginFacebookPayload in a different order than the method
        // takes them: document type, clientBalCode, Facebook code, then locale.
        UserApi.getServices()
                .facebookLogin(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), new LoginFacebookPayload(documentTypeCode, clientBalCode, facebookCode, locale))
                .enqueue(new ServiceUserCallback<>(obs, LoginResponsePayload.class));

        return obs;
    }

    /**
     * The interface's token parameter arrives here as clientBalCode and is passed as the last
     * SigninPayload argument.
     */
    @Override
    public Observable<User> register(String name, String email, String password, String cpf, String msisdn, int documentTypeCode, String clientBalCode) {

        PublishSubject<User> obs = PublishSubject.create();

        SigninPayload signinPayload = new SigninPayload(documentTypeCode, password, name, email, msisdn, cpf, clientBalCode);

        UserApi.getServices()
                .register(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), signinPayload)
                .enqueue(new ServiceUserCallback<>(obs, LoginResponsePayload.class));

        return obs;
    }

    @Override
    public Observable<String> check(String email, String msisdn, String cpf, int documentTypeCode, String clientBalCode) {

        PublishSubject<String> obs = PublishSubject.create();

        // The argument order differs from the method's: documentTypeCode becomes the flavour, cpf
        // the document and clientBalCode the token, while the payload sets role "1" itself.
        CheckPayload checkPayload = new CheckPayload(documentTypeCode, email, cpf, msisdn, clientBalCode);

        // CheckResponsePayload makes the emitted String the action the service returns.
        UserApi.getServices()
                .check(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), checkPayload)
                .enqueue(new ServiceUserCallback<>(obs, CheckResponsePayload.class));

        return obs;
    }

    @Override
    public Observable<Boolean> resetPassword(String login, int documentTypeCode) {

        PublishSubject<Boolean> obs = PublishSubject.create();

        ResetPasswordPayload resetPasswordPayload = new ResetPasswordPayload(documentTypeCode, login);

        UserApi.getServices()
                .resetPassword(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), resetPasswordPayload)
                .enqueue(new ServiceUserCallback<>(obs, ResetPasswordResponsePayload.class));

        return obs;
    }

    @Override
    public Observable<String> getMsisdn(String token) {

        PublishSubject<String> obs = PublishSubject.create();

        // Unlike the other calls, this one goes through the token-taking getServices(token) with a
        // bare map body and no app identifier, device or language arguments.
        Map<String, Object> payload = new HashMap<>();
        payload.put("msisdnRequest", 1);

        UserApi.getServices(token)
                .getMsisdn(payload)
                .enqueue(new ServiceUserCallback<>(obs, MsisdnResponsePayload.class));

        return obs;
    }

    @Override
    public Observable<User> getNewUserToken(String rootToken, int documentTypeCode) {

        PublishSubject<User> obs = PublishSubject.create();

        // The root token and the document type code are passed as direct call arguments rather
        // than inside a payload object, and the reply is parsed as a login response into a User.
        UserApi.getServices()
                .getNewUserToken(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), rootToken, documentTypeCode)
                .enqueue(new ServiceUserCallback<>(obs, LoginResponsePayload.class));

        return obs;
    }

    @Override
    public Observable<Boolean> changePassword(String token, String oldPassword, String newPassword) {

        PublishSubject<Boolean> obs = PublishSubject.create();

        // changePassword and changeProfile use the base ServiceCallback rather than
        // ServiceUserCallback, parsing ProfileUpdateResponsePayload into the emitted Boolean.
        UserApi.getServices()
                .changePassword(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), token, new ChangePasswordPayload(oldPassword, newPassword))
                .enqueue(new ServiceCallback<>(obs, ProfileUpdateResponsePayload.class));

        return obs;
    }

    @Override
    public Observable<Boolean> changeProfile(String token, String cpf) {

        PublishSubject<Boolean> obs = PublishSubject.create();

        UserApi.getServices()
                .changeProfile(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), token, new ChangeProfilePayload(cpf))
                .enqueue(new ServiceCallback<>(obs, ProfileUpdateResponsePayload.class));

        return obs;
    }

    @Override
    public Observable<User> checkProfile(String token, String msisdn, String cpf, String deviceCode) {

        PublishSubject<User> obs = PublishSubject.create();

        // The cpf goes into the payload's document field and deviceCode into device; the reply's
        // nested user object becomes the emitted User, which may be null when the response has
        // none.
        UserApi.getServices()
                .checkProfile(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), token, new ProfilePayload(msisdn, cpf, deviceCode))
                .enqueue(new ServiceUserCallback<>(obs, ProfileResponsePayload.class));

        return obs;
    }
}
