/*
 * Abstract factory supplying one repository per feature area: shop, push, voucher and contact.
 */
package com.draroren.minutocarreira.authenticated.repository;

public interface RepositoryFactory {

    ShopRepository forShop();

    PushRepository forPush();

    VoucherRepository forVoucher();

    ContactUsRepository forContactUs();

}
