package com.draroren.contextuserb2c.model.converter;

import com.draroren.contextuserb2c.model.AccessPlan;
import com.draroren.contextuserb2c.model.AccessPlanRealm;
import com.draroren.contextuserb2c.model.Bundle;
import com.draroren.contextuserb2c.model.Subscription;
import com.draroren.contextuserb2c.model.Voucher;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;

/**
 * Maps between the AccessPlan classes and the single flat AccessPlanRealm record. The stored
 * accessType decides which class comes back, so a plan keeps its subclass across a round trip.
 */
public class AccessPlanRealmConverter {

    /**
     * A null plan (user without an access plan) gives null, leaving the UserRealm link empty.
     */
    public static AccessPlanRealm toRealm(AccessPlan from) {
        if (from == null)
            return null;

        // Fields that do not belong to the plan's kind stay at their defaults (null, false, 0).
        AccessPlanRealm to = new AccessPlanRealm();
        // A null type is stored as a null accessType, which fromRealm turns back into a plain
        // AccessPlan with null type.
        to.setAccessType(from.getType() != null ? from.getType().name() : null);
        to.setDisplayName(from.getDisplayName());
        to.setDescription(from.getDescription());

        // The branch follows the runtime class, while fromRealm follows the stored type. A plan's
        // type must match its class, or the round trip drops or zeroes its fields.
        if (from instanceof Bundle) {
            to.setPaymentOperator(((Bundle) from).getPaymentOperator());
        } else if (from instanceof Voucher) {
            to.setExpiration(((Voucher) from).getExpiration());
        } else if (from instanceof Subscription) {
            Subscription subscription = (Subscription) from;
            to.setPaymentOperator(subscription.getPaymentOperator());
            to.setCancellable(subscription.isCancellable());
            to.setCancellableDesc(subscription.getCancellableDescription());
            to.setExpiration(subscription.getExpiration());
            to.setStatus(subscription.getStatus());
            to.setPrice(subscription.getPrice());
            to.setRenewPeriod(subscription.getRenewPeriod());
        }

        return to;
    }

    /**
     * Rebuilds the class matching the stored type; FREEMIUM and an unknown type give a plain
     * AccessPlan.
     */
    public static AccessPlan fromRealm(AccessPlanRealm from) {
        if (from == null)
            return null;

        ACCESS_TYPE type = ACCESS_TYPE.from(from.getAccessType());

        // Needed because a switch on a null enum throws NullPointerException.
        if (type == null) {
            return new AccessPlan(null, from.getDisplayName(), from.getDescription());
        }

        switch (type) {
            case BUNDLE:
                return new Bundle(type, from.getDisplayName(), from.getDescription(), from.getPaymentOperator());
            case VOUCHER:
                return new Voucher(type, from.getDisplayName(), from.getDescription(), from.getExpiration());
            // All seven stored extra fields are restored. A record written from another kind
            // yields status 0, price 0.0 and renewPeriod 0.
            case SUBSCRIPTION:
                return new Subscription(type,
                        from.getDisplayName(),
                        from.getDescription(),
                        from.getPaymentOperator(),
                        from.isCancellable(),
                        from.getCancellableDesc(),
                        from.getExpiration(),
                        from.getStatus(),
                        from.getPrice(),
                        from.getRenewPeriod());
            // FREEMIUM keeps its type but has no extra fields to restore.
            case FREEMIUM:
            default:
                return new AccessPlan(type, from.getDisplayName(), from.getDescription());
        }
    }
}
