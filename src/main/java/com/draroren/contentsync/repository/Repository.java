/*
 * Entry point for repositories: with() returns a new service-backed factory.
 */
package com.draroren.contentsync.repository;

import com.draroren.contentsync.repository.services.ServiceRepositoryFactory;

public class Repository {

    public static RepositoryFactory with() {
        return new ServiceRepositoryFactory();
    }
}
