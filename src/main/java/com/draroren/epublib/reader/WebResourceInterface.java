/*
 * Supplies a web resource response for a given file path.
 */
package com.draroren.epublib.reader;

import android.webkit.WebResourceResponse;

public interface WebResourceInterface {

    WebResourceResponse getWebResourceResponseFromFile(String filePath);

}
