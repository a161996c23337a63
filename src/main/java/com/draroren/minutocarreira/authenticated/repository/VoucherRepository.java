/*
 * Contract for redeeming a voucher code, emitting the resulting VoucherAction through an
 * Observable.
 */
package com.draroren.minutocarreira.authenticated.repository;

import com.draroren.minutocarreira.authenticated.voucher.VoucherAction;

import rx.Observable;

public interface VoucherRepository {

	// Show voucher redeem
	Observable<VoucherAction> redeem(final String accessToken, final String code);
	
}
