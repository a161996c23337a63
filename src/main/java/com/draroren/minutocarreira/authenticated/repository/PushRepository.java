/*
 * Contract for marking a push message as read, yielding the updated UserPush through an
 * Observable.
 */
package com.draroren.minutocarreira.authenticated.repository;

import com.draroren.minutocarreira.authenticated.users.UserPush;

import rx.Observable;

public interface PushRepository {

	// Push Mark As Read
	Observable<UserPush> getPushMarkAsRead(final String accessToken, final String pushId);
	
}
