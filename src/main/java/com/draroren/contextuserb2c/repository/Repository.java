package com.draroren.contextuserb2c.repository;

import com.draroren.contextuserb2c.repository.services.ServiceUserRepository;

/**
 * Entry point to the user context's repositories, used as Repository.with().forUser().
 */
public class Repository {

    /**
     * Each call returns a new facade; nothing is cached.
     */
    public static Repository with() {
        // Two calls give unrelated instances, so callers chain without holding one.
        return new Repository();
    }

    /**
     * The service-backed user repository; it keeps no state between requests.
     */
    public UserRepository forUser() {
        return new ServiceUserRepository();
    }
}
