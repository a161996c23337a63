/*
 * Supplies the sync repository; implemented by the service-backed factory.
 */
package com.draroren.contentsync.repository;

public interface RepositoryFactory {

    SyncRepository forSync();

}
