/*
 * Opens an EPUB archive and reads its package metadata, reading order and table of contents. The
 * constructor runs three parsers in a fixed order over one open ZipFile: parseContainer finds the
 * package document path (opfHref), parseOpf uses it to fill the manifest, spine, title, authors,
 * layout flag, tocId and firstNcxItem, and parseTableOfContents uses those last two to pick the
 * NCX and fill tableOfContents. Every href is normalised by resolve into an archive entry name, so
 * manifest hrefs, spine items and table of contents targets can be matched against the archive.
 * After construction, fetch reopens the archive for each resource it reads.
 */
package com.draroren.epublib.epub;

import android.text.TextUtils;

import com.draroren.epublib.epub.objects.Author;
import com.draroren.epublib.epub.objects.NavPoint;
import com.draroren.epublib.epub.objects.ResourceResponse;
import com.draroren.epublib.ui.FileNotDecodedException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An EPUB archive opened from its file. The constructor reads META-INF/container.xml to find the
 * package document (OPF), then the OPF's metadata (title, creators, layout), manifest and spine,
 * and the NCX table of contents the spine names. Paths are kept as archive entry names, e.g.
 * "OEBPS/Text/ch1.xhtml". Resources are read from the archive on demand with fetch.
 */
public class Book {
    private static final String CONTAINER_PATH = "META-INF/container.xml";
    /**
     * Marks a manifest item as an NCX; it is used for the fallback when the spine's toc attribute
     * is missing or names no item.
     */
    private static final String NCX_MEDIA_TYPE = "application/x-dtbncx+xml";

    private final String fileName;
    private final Manifest manifest = new Manifest();
    private final ArrayList<ManifestItem> spine = new ArrayList<>();
    private final List<Author> authors = new ArrayList<>();
    private final TableOfContents tableOfContents = new TableOfContents();
    private String title = "";
    /**
     * Archive path of the package document, taken from the first rootfile; it stays null when the
     * container names none, which the constructor rejects.
     */
    private String opfHref;
    /**
     * The spine's toc attribute, a manifest id that parseTableOfContents looks up before falling
     * back to firstNcxItem.
     */
    private String tocId;
    /**
     * The first manifest item that is an NCX, for a spine that names no toc.
     */
    private ManifestItem firstNcxItem;
    /**
     * Set by either the EPUB 2 meta form or rendition:layout, and never cleared once set.
     */
    private boolean fixedLayout;

    /**
     * Opens and parses the EPUB at fileName. An archive without a readable container or package
     * document cannot be shown and counts as not decoded.
     */
    public Book(String fileName) throws FileNotDecodedException {
        this.fileName = fileName;
        // All three parse steps share this ZipFile, which try-with-resources closes afterwards.
        // The order matters: parseOpf needs opfHref, and parseTableOfContents needs tocId and
        // firstNcxItem from parseOpf.
        try (ZipFile zipFile = new ZipFile(fileName)) {
            parseContainer(zipFile);
            // A container with no rootfile, or one with an empty full-path, leaves opfHref null.
            if (TextUtils.isEmpty(opfHref)) {
                throw new FileNotDecodedException();
            }
            parseOpf(zipFile);
            parseTableOfContents(zipFile);
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileNotDecodedException();
        }
    }

    /**
     * The dc:title of the book, or "" when it has none.
     */
    public String getTitle() {
        return title;
    }

    public List<Author> getAuthor() {
        return authors;
    }

    /**
     * The spine in reading order; itemrefs naming no manifest item, or an item missing from the
     * archive, are left out.
     */
    public ArrayList<ManifestItem> getSpine() {
        return spine;
    }

    public TableOfContents getTableOfContents() {
        return tableOfContents;
    }

    /**
     * True for pre-paginated (fixed layout) books: rendition:layout "pre-paginated" or the older
     * meta fixed-layout "true".
     */
    public boolean isFixedLayout() {
        return fixedLayout;
    }

    /**
     * Reads one resource of the archive into memory. The href is an archive path (a fragment is
     * ignored); a resource that does not exist gives an empty stream.
     */
    public ResourceResponse fetch(String href) {
        // The fragment is dropped for both the manifest lookup and the archive read, e.g.
        // "OEBPS/ch1.xhtml#s2" becomes "OEBPS/ch1.xhtml".
        String path = stripFragment(href);
        ManifestItem item = manifest.findByResourceName(path);
        // The media type is null when no manifest item matches the path.
        String mimeType = item != null ? item.getMediaType() : null;
        byte[] data;
        // Each call opens the archive again and reads the whole entry into memory.
        try (ZipFile zipFile = new ZipFile(fileName)) {
            data = readEntry(zipFile, path);
        } catch (IOException e) {
            e.printStackTrace();
            data = null;
        }
        // A missing entry or a read error yields an empty stream of size 0 rather than a null
        // response.
        ResourceResponse response = new ResourceResponse(mimeType,
                new ByteArrayInputStream(data == null ? new byte[0] : data));
        response.setSize(data == null ? 0 : data.length);
        return response;
    }

    //region Archive

    private static byte[] readEntry(ZipFile zipFile, String path) {
        // Returns null for a null path, a missing entry or a read failure, and callers decide what
        // null means.
        if (path == null) {
            return null;
        }
        try {
            ZipEntry entry = findEntry(zipFile, path);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zipFile.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                // The entry is copied in 8192-byte chunks until read returns -1.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Exact entry name first, then a case-insensitive match, since some packagers differ in case
     * between the manifest and the archive.
     */
    private static ZipEntry findEntry(ZipFile zipFile, String path) {
        // The direct lookup comes first so the common case avoids scanning the archive.
        ZipEntry entry = zipFile.getEntry(path);
        if (entry != null) {
            return entry;
        }
        // This is a linear scan of every entry, and the first case-insensitive match wins.
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry candidate = entries.nextElement();
            if (candidate.getName().equalsIgnoreCase(path)) {
                return candidate;
            }
        }
        return null;
    }

    private static void parse(ZipFile zipFile, String path, DefaultHandler handler) throws IOException {
        byte[] data = readEntry(zipFile, path);
        // A missing entry is turned into an IOException so that the constructor reports the book
        // as not decoded.
        if (data == null) {
            throw new IOException("Missing " + path);
        }
        EpubUtils.parseXmlResource(new ByteArrayInputStream(data), handler, null);
    }

    //endregion

    //region container.xml

    private void parseContainer(ZipFile zipFile) throws IOException {
        parse(zipFile, CONTAINER_PATH, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // The first rootfile is the default rendition.
                if ("rootfile".equals(localName(localName, qName)) && opfHref == null) {
                    String fullPath = attributes.getValue("full-path");
                    if (!TextUtils.isEmpty(fullPath)) {
                        // Resolving against an empty folder normalises full-path: escapes are
                        // decoded and "." segments are dropped.
                        opfHref = resolve("", fullPath);
                    }
                }
            }
        });
    }

    //endregion

    //region OPF

    private void parseOpf(ZipFile zipFile) throws IOException {
        // For example "OEBPS/content.opf" gives "OEBPS", and a package document at the archive
        // root gives "".
        final String opfFolder = parentOf(opfHref);
        // Itemref ids are resolved only after the whole document is read, so the lookups do not
        // depend on where the manifest appears.
        final List<String> spineIds = new ArrayList<>();

        parse(zipFile, opfHref, new DefaultHandler() {
            private final StringBuilder text = new StringBuilder();
            private boolean inMetadata;
            private String metaProperty;
            private String creatorFileAs;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                String name = localName(localName, qName);
                // Clearing the buffer at each start tag means it holds only the text of the
                // element that closes next.
                text.setLength(0);
                switch (name) {
                    case "metadata":
                        inMetadata = true;
                        break;
                    case "creator":
                        // file-as is read here because endElement receives no attributes; the name
                        // text itself arrives later.
                        creatorFileAs = attributeValue(attributes, "file-as");
                        break;
                    case "meta":
                        // The property is kept for endElement, where the element's text (its
                        // value) is known.
                        metaProperty = attributes.getValue("property");
                        // EPUB 2 style: <meta name="fixed-layout" content="true"/>
                        if ("fixed-layout".equals(attributes.getValue("name"))
                                && "true".equalsIgnoreCase(attributes.getValue("content"))) {
                            fixedLayout = true;
                        }
                        break;
                    case "item": {
                        String href = attributes.getValue("href");
                        String id = attributes.getValue("id");
                        // Items lacking an href or an id are skipped and so can never be found by
                        // id.
                        if (href != null && id != null) {
                            ManifestItem item = new ManifestItem(resolve(opfFolder, href), id,
                                    attributes.getValue("media-type"));
                            manifest.add(item);
                            // Only the first NCX item is kept, for use when the spine names no
                            // toc.
                            if (firstNcxItem == null && NCX_MEDIA_TYPE.equals(item.getMediaType())) {
                                firstNcxItem = item;
                            }
                        }
                        break;
                    }
                    case "spine":
                        tocId = attributes.getValue("toc");
                        break;
                    case "itemref": {
                        String idref = attributes.getValue("idref");
                        if (idref != null) {
                            spineIds.add(idref);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                String name = localName(localName, qName);
                // End tags outside metadata are ignored, so title-like elements elsewhere do not
                // count.
                if (!inMetadata) {
                    return;
                }
                String value = text.toString().trim();
                switch (name) {
                    case "metadata":
                        inMetadata = false;
                        break;
                    case "title":
                        // Only the first title is the book's main title.
                        if (TextUtils.isEmpty(title)) {
                            title = value;
                        }
                        break;
                    case "creator":
                        // file-as takes precedence over the display text, e.g. "Assis, Machado de"
                        // is used instead of "Machado de Assis".
                        if (!TextUtils.isEmpty(creatorFileAs)) {
                            authors.add(Author.fromName(creatorFileAs));
                        } else if (!TextUtils.isEmpty(value)) {
                            authors.add(Author.fromName(value));
                        }
                        // Cleared so that the next creator does not inherit this one's file-as.
                        creatorFileAs = null;
                        break;
                    case "meta":
                        // This comparison is case-sensitive, unlike the EPUB 2 check, which
                        // ignores the case of content.
                        if ("rendition:layout".equals(metaProperty) && "pre-paginated".equals(value)) {
                            fixedLayout = true;
                        }
                        metaProperty = null;
                        break;
                    default:
                        break;
                }
                text.setLength(0);
            }
        });

        // The spine follows itemref order. An idref that repeats adds its item again, and items
        // whose files are not in the archive are dropped.
        for (String idref : spineIds) {
            ManifestItem item = manifest.findById(idref);
            if (item != null && findEntry(zipFile, item.getHref()) != null) {
                spine.add(item);
            }
        }
    }

    //endregion

    //region NCX

    private void parseTableOfContents(ZipFile zipFile) throws IOException {
        // The spine's toc id wins; the first NCX in the manifest is used only when the id is
        // absent or unknown.
        ManifestItem ncx = tocId != null ? manifest.findById(tocId) : null;
        if (ncx == null) {
            ncx = firstNcxItem;
        }
        // A book without an NCX simply has an empty table of contents.
        if (ncx == null || findEntry(zipFile, ncx.getHref()) == null) {
            return;
        }

        // Content src values are relative to the NCX's own folder, not to the package document's
        // folder.
        final String ncxFolder = parentOf(ncx.getHref());
        parse(zipFile, ncx.getHref(), new DefaultHandler() {
            private final StringBuilder text = new StringBuilder();
            // One pending entry per open navPoint, so a label and its content are paired even
            // when children follow before the parent closes.
            private final List<String[]> openPoints = new ArrayList<>();
            // Parallel to openPoints: -1 means the point has not been added yet, and afterwards it
            // holds the point's position in the list, so each point is added at most once.
            private final List<Integer> openIndexes = new ArrayList<>();
            // navPoints and content elements seen outside navMap are ignored.
            private boolean inNavMap;
            private boolean inLabel;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                String name = localName(localName, qName);
                switch (name) {
                    case "navMap":
                        inNavMap = true;
                        break;
                    case "navPoint":
                        if (inNavMap) {
                            // Each open point is a pair of {label, content}, and both start null
                            // until they are read.
                            openPoints.add(new String[]{null, null});
                            openIndexes.add(-1);
                        }
                        break;
                    case "navLabel":
                        inLabel = true;
                        break;
                    case "text":
                        text.setLength(0);
                        break;
                    case "content":
                        if (inNavMap && !openPoints.isEmpty()) {
                            String src = attributes.getValue("src");
                            // A missing src becomes "" so the point still counts as having
                            // content. For example, folder "OEBPS" with "Text/ch1.xhtml#s2" gives
                            // "OEBPS/Text/ch1.xhtml#s2".
                            openPoints.get(openPoints.size() - 1)[1] = src == null ? "" : resolve(ncxFolder, src);
                            // addPending is also called when navLabel ends, because either the
                            // label or the content may come last.
                            addPending();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                // Only text inside navLabel is collected, so the text of docTitle never becomes a
                // label.
                if (inLabel) {
                    text.append(ch, start, length);
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                String name = localName(localName, qName);
                switch (name) {
                    case "navMap":
                        inNavMap = false;
                        break;
                    case "text":
                        if (inLabel && !openPoints.isEmpty()) {
                            // When a label holds several text elements, the last one overwrites
                            // the earlier ones.
                            openPoints.get(openPoints.size() - 1)[0] = text.toString();
                        }
                        break;
                    case "navLabel":
                        inLabel = false;
                        addPending();
                        break;
                    case "navPoint":
                        if (!openPoints.isEmpty()) {
                            // Both lists are popped together to stay parallel; a point that never
                            // got both a label and content is dropped without being added.
                            openPoints.remove(openPoints.size() - 1);
                            openIndexes.remove(openIndexes.size() - 1);
                        }
                        break;
                    default:
                        break;
                }
            }

            /**
             * Adds the innermost open navPoint once both its label and content are known, at its
             * depth (0 for top-level entries).
             */
            private void addPending() {
                if (openPoints.isEmpty()) {
                    return;
                }
                int last = openPoints.size() - 1;
                String[] point = openPoints.get(last);
                // The depth is the number of open ancestors. For example, a point inside one open
                // navPoint has depth 1, so its NavPoint is not a parent.
                if (openIndexes.get(last) == -1 && point[0] != null && point[1] != null) {
                    // The list size before the add is the index the point is about to take.
                    openIndexes.set(last, tableOfContents.getNavPoints().size());
                    tableOfContents.add(new NavPoint(point[0], point[1], last));
                }
            }
        });
    }

    //endregion

    //region Paths

    private static String localName(String localName, String qName) {
        // This is the fallback for parsers that report only the qualified name, e.g. "opf:meta"
        // gives "meta".
        if (!TextUtils.isEmpty(localName)) {
            return localName;
        }
        int colon = qName.indexOf(':');
        return colon >= 0 ? qName.substring(colon + 1) : qName;
    }

    /**
     * Attribute by local name whatever its prefix, e.g. opf:file-as.
     */
    private static String attributeValue(Attributes attributes, String name) {
        for (int i = 0; i < attributes.getLength(); i++) {
            String qName = attributes.getQName(i);
            // A null qName is replaced by "" so the prefix split cannot fail.
            String local = localName(attributes.getLocalName(i), qName == null ? "" : qName);
            if (name.equals(local)) {
                return attributes.getValue(i);
            }
        }
        return null;
    }

    private static String stripFragment(String href) {
        if (href == null) {
            return null;
        }
        int hash = href.indexOf('#');
        return hash >= 0 ? href.substring(0, hash) : href;
    }

    private static String parentOf(String path) {
        // A path without a slash, e.g. "content.opf", gives "".
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(0, slash) : "";
    }

    /**
     * Resolves an href found in a document of the folder into an archive path: percent escapes
     * are decoded, "." and ".." segments are applied and the fragment is kept. E.g. folder
     * "OEBPS/Text" with "../Images/a%20b.png" gives "OEBPS/Images/a b.png".
     */
    static String resolve(String folder, String href) {
        String fragment = "";
        // The fragment is split off before decoding, so an escaped "%23" in the path is not
        // mistaken for a fragment; the fragment itself is kept undecoded.
        int hash = href.indexOf('#');
        if (hash >= 0) {
            fragment = href.substring(hash);
            href = href.substring(0, hash);
        }
        href = decodePercent(href);

        List<String> segments = new ArrayList<>();
        // An href starting with "/" ignores the folder and counts from the archive root.
        if (!href.startsWith("/") && !TextUtils.isEmpty(folder)) {
            for (String segment : folder.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
        for (String segment : href.split("/")) {
            if (segment.isEmpty() || ".".equals(segment)) {
                continue;
            }
            if ("..".equals(segment)) {
                // A ".." segment at the root is dropped, e.g. "../../x.png" from folder "OEBPS"
                // gives "x.png".
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
            } else {
                segments.add(segment);
            }
        }
        // When no segments remain, the result is just the fragment, or "".
        return TextUtils.join("/", segments) + fragment;
    }

    private static String decodePercent(String value) {
        // Strings with no '%' are returned as they are, without copying.
        if (value.indexOf('%') < 0) {
            return value;
        }
        StringBuilder result = new StringBuilder();
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A '%' must be followed by two hex digits; otherwise it falls through and is kept
            // literally, e.g. "100%" stays "100%".
            if (c == '%' && i + 2 < value.length()
                    && Character.digit(value.charAt(i + 1), 16) >= 0
                    && Character.digit(value.charAt(i + 2), 16) >= 0) {
                // Escaped bytes are gathered first, so multi-byte UTF-8 sequences decode whole.
                pending.write((Character.digit(value.charAt(i + 1), 16) << 4) + Character.digit(value.charAt(i + 2), 16));
                i += 2;
            } else {
                // Pending bytes are flushed before each literal character so the decoded text
                // keeps its original order.
                flushBytes(pending, result);
                result.append(c);
            }
        }
        flushBytes(pending, result);
        return result.toString();
    }

    private static void flushBytes(ByteArrayOutputStream pending, StringBuilder result) {
        if (pending.size() > 0) {
            // Byte sequences that are not valid UTF-8 decode to replacement characters, as the
            // String constructor does for any malformed input.
            result.append(new String(pending.toByteArray(), StandardCharsets.UTF_8));
            pending.reset();
        }
    }

    //endregion
}
