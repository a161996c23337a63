/*
 * Factory for network-backed repositories: forSync returns a new, stateless ServiceSyncRepository
 * on every call.
 */
package com.draroren.contentsync.repository.services;

import com.draroren.contentsync.repository.RepositoryFactory;
import com.draroren.contentsync.repository.SyncRepository;

public class ServiceRepositoryFactory implements RepositoryFactory {

    @Override
    public SyncRepository forSync() {
        return new ServiceSyncRepository();
    }

}
