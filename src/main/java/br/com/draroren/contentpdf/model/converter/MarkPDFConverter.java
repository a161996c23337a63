/*
 * Converts MarkPDF page marks to ChapterModel entries and back, one item at a time or by list;
 * null items map to null and null lists map to empty lists.
 */
package br.com.draroren.contentpdf.model.converter;

import br.com.draroren.contentpdf.model.ChapterModel;
import br.com.draroren.contentpdf.model.MarkPDF;

import com.radaee.pdf.Global;

import java.util.ArrayList;
import java.util.List;

public class MarkPDFConverter {

    public static ChapterModel toChapterModel(MarkPDF markPDF) {
        if (markPDF == null) {
            return null;
        }

        // The image path is built as Global.tmp_path, then contentId, then pageNumber plus .jpg;
        // for example tmp_path /t, content 7 and page 3 give /t/7/3.jpg.
        return new ChapterModel(
                markPDF.getPageNumber(),
                Global.tmp_path + "/" + markPDF.getContentId() + "/" + markPDF.getPageNumber() + ".jpg",
                false,
                markPDF.getContentId()
        );
    }

    public static MarkPDF fromChapterModel(ChapterModel chapter) {
        if (chapter == null) {
            return null;
        }

        // The mark id is not read from the chapter and is always 0 here.
        return new MarkPDF(0, chapter.getContentId(), chapter.getPageNumber());
    }

    public static List<ChapterModel> toChapterModelList(List<MarkPDF> list) {
        List<ChapterModel> chapterList = new ArrayList<>();

        if (list != null) {
            for (MarkPDF segment : list) {
                chapterList.add(toChapterModel(segment));
            }
        }

        return chapterList;
    }

    public static List<MarkPDF> fromRealmList(List<ChapterModel> list) {
        List<MarkPDF> markList = new ArrayList<>();

        if (list != null) {
            for (ChapterModel chapter : list) {
                markList.add(fromChapterModel(chapter));
            }
        }

        return markList;
    }
}
