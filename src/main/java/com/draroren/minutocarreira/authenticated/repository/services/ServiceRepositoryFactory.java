/*
 * Builds the service-backed repository for each feature, and every call returns a new instance
 * without fields, so callers can create them freely without sharing state.
 */
package com.draroren.minutocarreira.authenticated.repository.services;

import com.draroren.minutocarreira.authenticated.repository.ContactUsRepository;
import com.draroren.minutocarreira.authenticated.repository.PushRepository;
import com.draroren.minutocarreira.authenticated.repository.RepositoryFactory;
import com.draroren.minutocarreira.authenticated.repository.ShopRepository;
import com.draroren.minutocarreira.authenticated.repository.VoucherRepository;

/**
 * Every repository it returns calls the remote API through DrarorenB2cApi and reports the result
 * through a PublishSubject.
 */
public class ServiceRepositoryFactory implements RepositoryFactory {

    @Override
    public ShopRepository forShop() {
        return new ServiceShopRepository();
    }

    @Override
    public PushRepository forPush() {
        return new ServicePushRepository();
    }

    @Override
    public VoucherRepository forVoucher() {
        return new ServiceVoucherRepository();
    }

    @Override
    public ContactUsRepository forContactUs() {
        return new ServiceContactUsRepository();
    }

}
