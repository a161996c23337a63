/*
 * Checked exception carrying no message, cause or state of its own.
 */
package com.draroren.epublib.ui;

public class FileNotDecodedException extends Exception {
    public FileNotDecodedException() {
    }
}
