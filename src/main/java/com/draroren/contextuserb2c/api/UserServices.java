/*
 * Declares the Retrofit endpoints for user accounts: registration, login, passwords, profiles and
 * new-user tokens. Each method returns a Call, which the caller executes or enqueues. Most paths
 * begin with app, device and language segments, and the token-scoped calls add the user's token as
 * another segment.
 */
package com.draroren.contextuserb2c.api;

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

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface UserServices {

    /**
     * Registration returns the same response type as the login calls.
     */
    @POST("{app}/{device}/{lang}/users/register")
    Call<LoginResponsePayload> register(@Path("app") String appName,
                                        @Path("device") String deviceId,
                                        @Path("lang") String lang,
                                        @Body SigninPayload payload);

    /**
     * Posts the registration data to the register check path and returns a CheckResponsePayload.
     */
    @POST("{app}/{device}/{lang}/users/register/check")
    Call<CheckResponsePayload> check(@Path("app") String appName,
                                     @Path("device") String deviceId,
                                     @Path("lang") String lang,
                                     @Body CheckPayload payload);

    @POST("{app}/{device}/{lang}/users/login")
    Call<LoginResponsePayload> login(@Path("app") String appName,
                                     @Path("device") String deviceId,
                                     @Path("lang") String lang,
                                     @Body LoginPayload payload);

    /**
     * Retrofit percent-encodes path values by default, so a token containing "/" stays a single
     * segment.
     */
    @POST("{app}/{device}/{lang}/users/{token}/password/change")
    Call<ProfileUpdateResponsePayload> changePassword(@Path("app") String appName,
                                                      @Path("device") String deviceId,
                                                      @Path("lang") String lang,
                                                      @Path("token") String token,
                                                      @Body ChangePasswordPayload payload);

    /**
     * Needs no token, unlike changePassword.
     */
    @POST("{app}/{device}/{lang}/users/resetpassword")
    Call<ResetPasswordResponsePayload> resetPassword(@Path("app") String appName,
                                                     @Path("device") String deviceId,
                                                     @Path("lang") String lang,
                                                     @Body ResetPasswordPayload payload);

    /**
     * Posts a LoginFacebookPayload to the facebook login path and returns the same response type
     * as login.
     */
    @POST("{app}/{device}/{lang}/users/facebook")
    Call<LoginResponsePayload> facebookLogin(@Path("app") String appName,
                                             @Path("device") String deviceId,
                                             @Path("lang") String lang,
                                             @Body LoginFacebookPayload payload);

    /**
     * Token-scoped call that posts a LoginCpfPayload and returns a login response.
     */
    @POST("{app}/{device}/{lang}/users/{token}/document/restore")
    Call<LoginResponsePayload> loginCpf(@Path("app") String appName,
                                        @Path("device") String deviceId,
                                        @Path("lang") String lang,
                                        @Path("token") String token,
                                        @Body LoginCpfPayload payload);

    /**
     * Retrofit leaves a null query value out of the URL, so a null msisdn sends only the flavour
     * parameter. The int flavour is always sent.
     */
    @GET("{app}/{device}/{lang}/users/new")
    Call<LoginResponsePayload> getNewUserToken(@Path("app") String appName,
                                               @Path("device") String deviceId,
                                               @Path("lang") String lang,
                                               @Query("msisdn") String msisdn,
                                               @Query(value = "flavour") int buildFlavor);

    /**
     * The leading slash resolves against the host root and drops any path in the base URL. Every
     * map entry becomes a query parameter.
     */
    @GET("/")
    Call<MsisdnResponsePayload> getMsisdn(@QueryMap Map<String, Object> options);

    /**
     * Posts a ProfilePayload under the user's token to the profile path.
     */
    @POST("{app}/{device}/{lang}/users/{token}/profile")
    Call<ProfileResponsePayload> checkProfile(@Path("app") String appName,
                                              @Path("device") String deviceId,
                                              @Path("lang") String lang,
                                              @Path("token") String token,
                                              @Body ProfilePayload payload);

    /**
     * Returns the same update response type as changePassword.
     */
    @POST("{app}/{device}/{lang}/users/{token}/profile/change")
    Call<ProfileUpdateResponsePayload> changeProfile(@Path("app") String appName,
                                                     @Path("device") String deviceId,
                                                     @Path("lang") String lang,
                                                     @Path("token") String token,
                                                     @Body ChangeProfilePayload payload);

}
