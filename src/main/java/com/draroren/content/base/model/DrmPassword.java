package com.draroren.content.base.model;

/**
 * The DRM password the server returns when the device's public key is registered. It arrives
 * encrypted with that public key; SecurityManager keeps it so and decrypts it when needed.
 */
public class DrmPassword {
    private final String password;

    public DrmPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
