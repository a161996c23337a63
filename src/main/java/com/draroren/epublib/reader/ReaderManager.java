/*
 * Turns an EPUB file into a ReaderBookModel. It opens the Book, copies its authors, extracts each
 * spine document's text and flattens the table of contents into chapter entries. Spine text is not
 * decoded here: each document is written to a temporary file, and the ReaderLoaderInterface passed
 * in turns that file into a string.
 */
package com.draroren.epublib.reader;

import android.content.Context;

import com.draroren.epublib.epub.Book;
import com.draroren.epublib.epub.ManifestItem;
import com.draroren.epublib.epub.objects.Author;
import com.draroren.epublib.epub.objects.NavPoint;
import com.draroren.epublib.reader.model.ReaderAuthorModel;
import com.draroren.epublib.reader.model.ReaderBookModel;
import com.draroren.epublib.reader.model.ReaderChapterModel;
import com.draroren.epublib.reader.model.ReaderContentModel;
import com.draroren.epublib.ui.FileNotDecodedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReaderManager {
    /**
     * Held weakly so the manager does not keep the Context alive. The Context is only used to find
     * the app's files directory.
     */
    private final WeakReference<Context> context;
    private final ReaderLoaderInterface readerLoaderInterface;

    public ReaderManager(Context context, ReaderLoaderInterface readerLoaderInterface) {
        this.context = new WeakReference<>(context);
        this.readerLoaderInterface = readerLoaderInterface;
    }

    /**
     * Spine loading runs before the table of contents, so a FileNotDecodedException from the
     * loader stops the whole build and no model is returned.
     */
    public ReaderBookModel getBookObject(String fileName) throws FileNotDecodedException {
        Book book = new Book(fileName);

        List<ReaderAuthorModel> authors = new ArrayList<>(book.getAuthor().size());
        for (Author author : book.getAuthor()) {
            authors.add(new ReaderAuthorModel(author.getFirstName(), author.getLastName()));
        }

        List<ReaderContentModel> content = loadSpines(book, book.getSpine());
        List<ReaderChapterModel> chapters = loadTableOfContents(book.getTableOfContents().getNavPoints());

        return new ReaderBookModel(authors, content, chapters, book);
    }

    /**
     * Keeps the navPoints order. A null list gives an empty list, and each entry that is not a
     * parent gets three tabs before its label, so "Part 1.2" becomes "\t\t\tPart 1.2".
     */
    private List<ReaderChapterModel> loadTableOfContents(List<NavPoint> navPoints) {
        List<ReaderChapterModel> chapters;
        if (navPoints == null) {
            chapters = new ArrayList<>(0);
        } else {
            chapters = new ArrayList<>();
            for (int i = 0; i < navPoints.size(); i++) {
                NavPoint navPoint = navPoints.get(i);
                StringBuilder labelBuilder = new StringBuilder();
                // Child entries are indented under their parent chapter
                if (!navPoint.isParent()) {
                    labelBuilder.append("\t\t\t");
                }
                labelBuilder.append(navPoint.getNavLabel());
                ReaderChapterModel chapter = new ReaderChapterModel(labelBuilder.toString(), navPoint.getContent(), navPoint.isParent());
                chapters.add(chapter);
            }
        }

        return chapters;
    }

    /**
     * The result keeps spine order but can be shorter than the spine. Items whose bytes fail to
     * write, or whose loaded text is null, are left out.
     */
    private List<ReaderContentModel> loadSpines(Book epub, ArrayList<ManifestItem> spines) throws FileNotDecodedException {
        List<ReaderContentModel> allSpines;
        if (spines == null || spines.size() == 0) {
            allSpines = new ArrayList<>(0);
        } else {
            allSpines = new ArrayList<>(spines.size());
            ManifestItem manifestItem;
            // Every spine item reuses this one path, so items must be handled one at a time.
            // Running two loads at once would overwrite each other's data.
            String path = context.get().getFilesDir().getPath() + "/temp.xhtml";
            for (int i = 0; i < spines.size(); i++) {
                manifestItem = spines.get(i);
                FileOutputStream out = null;
                try {
                    File file = new File(path);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // FileOutputStream truncates the file, so text from the previous item never
                    // carries over.
                    out = new FileOutputStream(path);
                    try {
                        out.write(ReaderUtil.toByteArray(epub.fetch(manifestItem.getHref()).getData()));
                    } finally {
                        out.close();
                    }

                    String spineContent = readerLoaderInterface.loadStringFromFile(file);
                    if (spineContent != null) {
                        ReaderContentModel spineData = new ReaderContentModel(spineContent, manifestItem.getID(), manifestItem.getHref());
                        allSpines.add(spineData);
                    }

                    // Skipped when an IOException is thrown earlier. In that case the file stays
                    // on disk until the next item truncates it.
                    file.delete();
                } catch (IOException e) {
                    // An IOException only skips the current item, and the loop goes on with the
                    // next one.
                    e.printStackTrace();
                }
            }
        }

        return allSpines;
    }

    /**
     * Supplied by the caller to read and decode a spine file. Throwing FileNotDecodedException
     * aborts getBookObject.
     */
    public interface ReaderLoaderInterface {
        String loadStringFromFile(File file) throws FileNotDecodedException;
    }
}
