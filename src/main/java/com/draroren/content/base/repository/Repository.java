package com.draroren.content.base.repository;

import com.draroren.content.base.repository.services.ServiceBaseRepository;

/**
 * Entry point to the content engine's own backend calls: Repository.with().forBase().
 */
public class Repository {

    /**
     * Each call returns a new facade; nothing is cached.
     */
    public static Repository with() {
        return new Repository();
    }

    /**
     * A new ServiceBaseRepository is made on every call; nothing is reused between calls.
     */
    public BaseRepository forBase() {
        return new ServiceBaseRepository();
    }
}
