/*
 * Gathers static helpers for EPUB handling: a centred short toast, two path helpers and a SAX
 * parsing entry point. The path helpers canonicalize with java.io.File and strip the first
 * character, which produces paths without a leading slash. HrefResolver combines them: extractPath
 * gives a file's folder and concatPath joins a folder with a relative href. parseXmlResource
 * drives a caller-supplied handler, optionally through a filter chain, and logs errors instead of
 * throwing.
 */
package com.draroren.epublib.epub;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class EpubUtils {

    public static final String TAG = "TAG";

    public static void showToast(Context context, int text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getXOffset() / 2);
        toast.show();
    }

    /**
     * Canonicalizes id, then drops the first character of its parent, which is the root slash:
     * "/OEBPS/content.opf" gives "OEBPS". A relative id is first resolved against the working
     * directory. Only the root itself has no parent, and it gives an empty string.
     */
    public static String extractPath(String id) {

        try {
            File file = new File(id);
            file = file.getCanonicalFile();

            final String parent = file.getParent();
            if (parent == null) {
                return "";
            }
            return parent.substring(1);
        } catch (IOException e) {
            // Canonicalization failures are rethrown unchecked, so callers see a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static String concatPath(String parentAbsolutePath, String relativePath) {
        String path;

        // A missing folder, or an href that starts with "/", means the href is used on its own
        // rather than joined.
        if (parentAbsolutePath == null || parentAbsolutePath.isEmpty() || relativePath.startsWith("/")) {
            path = relativePath;
        } else {
            path = parentAbsolutePath + "/" + relativePath;
        }

        try {
            File file = new File(path);
            // Canonicalizing collapses "." and ".." segments, and substring(1) drops the leading
            // slash. For example, an empty folder and the href "/text/../ch1.html" give
            // "ch1.html".
            return file.getCanonicalPath().substring(1);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void parseXmlResource(InputStream is, ContentHandler contentHandler, XMLFilterImpl parent) {
        // A null stream does nothing, and every parse failure below is logged rather than thrown,
        // so callers cannot tell a failed parse from an empty one.
        if (is != null) {
            XMLReader xmlReader;
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                try {
                    // Turning off external entities keeps the parser from loading files or URLs
                    // that the document names.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    // parser does not support these features; continue with its defaults
                }
                SAXParser saxParser = factory.newSAXParser();
                xmlReader = saxParser.getXMLReader();
                xmlReader.setContentHandler(contentHandler);
                try {
                    InputSource in = new InputSource(is);
                    // Tells the parser to read the byte stream as UTF-8.
                    in.setEncoding("UTF-8");
                    if (parent != null) {
                        // With a parent filter, contentHandler must be an XMLFilterImpl, and it is
                        // hooked onto the real reader. Parsing starts at parent, and XMLFilterImpl
                        // passes parse calls down its own parent chain, so that chain must already
                        // lead down to a reader.
                        XMLFilterImpl filter = (XMLFilterImpl) contentHandler;
                        filter.setParent(xmlReader);
                        parent.parse(in);
                    } else {
                        xmlReader.parse(in);
                    }
                } finally {
                    // The stream is closed here whether parsing succeeds or fails, so callers must
                    // not reuse it.
                    is.close();
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "Error reading XML file ", e);
            } catch (SAXException e) {
                Log.e(TAG, "Error parsing XML file ", e);
            } catch (Exception e) {
                Log.e(TAG, "Error parsing XML file ", e);
            }
        }
    }
}
