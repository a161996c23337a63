/*
 * Resolves hrefs against the folder of a root file path, using the EpubUtils path helpers.
 */
package com.draroren.epublib.epub;

public class HrefResolver {
    private String parentPath;

    public HrefResolver(String root) {
        parentPath = EpubUtils.extractPath(root);
    }

    public String ToAbsolute(String href) {
        return EpubUtils.concatPath(parentPath, href);
    }
}
