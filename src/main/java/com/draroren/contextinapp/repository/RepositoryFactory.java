/*
 * Abstraction over how repositories are built; forInApp supplies the in-app subscription
 * repository.
 */
package com.draroren.contextinapp.repository;

public interface RepositoryFactory {

    InAppRepository forInApp();

}
