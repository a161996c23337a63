/*
 * Builds a new ServiceInAppRepository on each forInApp call. That repository holds no fields, so
 * separate instances behave alike.
 */
package com.draroren.contextinapp.repository.services;

import com.draroren.contextinapp.repository.InAppRepository;
import com.draroren.contextinapp.repository.RepositoryFactory;

public class ServiceRepositoryFactory implements RepositoryFactory {

    @Override
    public InAppRepository forInApp() {
        return new ServiceInAppRepository();
    }

}
