/*
 * Contract for sending a contact message, whose outcome arrives asynchronously as an Observable of
 * Boolean.
 */
package com.draroren.minutocarreira.authenticated.repository;

import rx.Observable;

public interface ContactUsRepository {

	// Contact Us
	Observable<Boolean> contactUs(final String accessToken, final String name, final String email, final String message);
	
}
