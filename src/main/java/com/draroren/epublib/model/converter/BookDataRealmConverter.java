/*
 * Converts a book's per-layout page data between BookData and BookDataRealm. toRealm builds a
 * numeric id from the layout settings and spine index and wraps each page string in a StringRealm.
 * fromRealm unwraps the strings into an array and rebuilds BookData without the id. The list
 * methods map element by element and give an empty list for a null input.
 */
package com.draroren.epublib.model.converter;

import com.draroren.content.base.database.StringRealm;
import com.draroren.epublib.model.BookData;
import com.draroren.epublib.model.BookDataRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookDataRealmConverter
{
	public static BookDataRealm toRealm(BookData bookData)
	{
		if (bookData == null) {
			return null;
		} else {
			BookDataRealm bookDataRealm = new BookDataRealm();
			// The id is the decimal concatenation of six values, the spine index written with four
			// digits so that the content id and the spine index cannot shift into each other. For
			// example, content 12, line height 1, margin 2, orientation 0, spine 3 and text size 4
			// give 1212000034. parseLong throws on a non-integer part or on overflow.
			bookDataRealm.setId(Long.parseLong(bookData.getContentId() + "" + bookData.getLineHeight() + bookData.getMargin() + bookData.getOrientation() + String.format(Locale.US, "%04d", bookData.getSpineIndex()) + bookData.getTextSize()));
			bookDataRealm.setContentId(bookData.getContentId());
			bookDataRealm.setLineHeight(bookData.getLineHeight());
			bookDataRealm.setMargin(bookData.getMargin());
			bookDataRealm.setOrientation(bookData.getOrientation());
			bookDataRealm.setSpineIndex(bookData.getSpineIndex());
			bookDataRealm.setTextSize(bookData.getTextSize());
			bookDataRealm.setTotalPages(bookData.getTotalPages());
			// With no page text, the RealmList is left unset on the new entity.
			if (bookData.getPageText() != null) {
				RealmList<StringRealm> pageText = new RealmList<>();
				for (String t : bookData.getPageText())
					pageText.add(new StringRealm(t));
				bookDataRealm.setPageText(pageText);
			}
			return bookDataRealm;
		}
	}


	public static BookData fromRealm(BookDataRealm bookDataRealm)
	{
		if (bookDataRealm == null) {
			return null;
		} else {
			// Stays null when the entity has no page list, so a null array stays distinct from an
			// empty one.
			String[] pageText = null;
			if (bookDataRealm.getPageText() != null) {
				pageText = new String[bookDataRealm.getPageText().size()];
				for(int i=0;i<bookDataRealm.getPageText().size();i++)
					pageText[i]=bookDataRealm.getPageText().get(i).getValue();
			}
			// The argument order is content id, orientation, margin, line height, text size, spine
			// index, total pages, page text, which differs from the field order used in toRealm.
			return new BookData(bookDataRealm.getContentId(), bookDataRealm.getOrientation(), bookDataRealm.getMargin(), bookDataRealm.getLineHeight(), bookDataRealm.getTextSize(), bookDataRealm.getSpineIndex(), bookDataRealm.getTotalPages(), pageText);
		}
	}

	public static RealmList<BookDataRealm> toRealmList(List<BookData> bookDataList)
	{
		RealmList<BookDataRealm> bookDataRealmList = new RealmList<>();
		if (bookDataList != null) {
			for (BookData bookData : bookDataList) {
				// A null element becomes a null entry.
				bookDataRealmList.add(BookDataRealmConverter.toRealm(bookData));
			}
		}
		return bookDataRealmList;
	}

	public static List<BookData> fromRealmList(List<BookDataRealm> bookDataRealmList)
	{
		List<BookData> bookDataList = new ArrayList<>();
		if (bookDataRealmList != null) {
			for (BookDataRealm realm : bookDataRealmList) {
				bookDataList.add(BookDataRealmConverter.fromRealm(realm));
			}
		}
		return bookDataList;
	}
}
