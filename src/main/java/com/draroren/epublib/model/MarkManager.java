/*
 * Keeps reading marks in the default Realm database and converts between Mark and MarkRealm with
 * MarkRealmConverter. Marks are matched on content id, spine index and spine progress together,
 * and lists come back ordered by spine index, then by progress. Every method except clearDatabase
 * shares the Realm opened in the constructor, so an instance belongs to the thread that built it.
 * Failures are printed and swallowed.
 */
package com.draroren.epublib.model;

import com.draroren.epublib.model.converter.MarkRealmConverter;

import io.realm.Realm;
import io.realm.Sort;

import java.util.List;

public class MarkManager
{
	private Realm realm;

	public MarkManager()
	{
		realm = Realm.getDefaultInstance();
	}

	public void addMark(final Mark mark)
	{
		try {
			realm.executeTransaction(new Realm.Transaction()
			{
				@Override
				public void execute(Realm realm)
				{
					MarkRealm markRealm = MarkRealmConverter.toRealm(mark);
					// An id of 0 means a new mark, which gets the highest stored id plus one; for
					// example, a maximum of 7 gives 8. With no marks stored, max returns null and
					// the id stays 0.
					if(markRealm.getId()==0) {
						Number id = realm.where(MarkRealm.class).max("id");
						if (id != null)
							markRealm.setId(id.intValue() + 1);
					}
					realm.copyToRealmOrUpdate(markRealm);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeMark(final Mark mark)
	{
		try {
			realm.executeTransaction(new Realm.Transaction()
			{
				@Override
				public void execute(Realm realm)
				{
					// Float progress is compared exactly, and every matching row is deleted,
					// duplicates included.
					realm.where(MarkRealm.class)
							.equalTo("contentId",mark.getContentId())
							.equalTo("spineIndex",mark.getSpineIndex())
							.equalTo("spineProgress",mark.getSpineProgress())
							.findAll().deleteAllFromRealm();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public List<Mark> getMarkList(int contentId)
	{
		try {
			return MarkRealmConverter.fromRealmList(realm.where(MarkRealm.class).equalTo("contentId",contentId).findAll().sort("spineIndex",Sort.ASCENDING,"spineProgress",Sort.ASCENDING));
		}  catch (Exception e) {
			e.printStackTrace();
			// Null is returned only on failure; a content id with no marks gives an empty list.
			return null;
		}
	}

	public boolean isMarked(int contentId,int spineIndex, float spineProgress)
	{
		try {
			return (realm.where(MarkRealm.class).equalTo("contentId", contentId).equalTo("spineIndex", spineIndex).equalTo("spineProgress", spineProgress).count() > 0);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void clearDatabase() {
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		realm.delete(MarkRealm.class);
		realm.commitTransaction();
		realm.close();
	}

}
