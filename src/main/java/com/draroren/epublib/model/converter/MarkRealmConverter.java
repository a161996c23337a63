/*
 * Copies reading marks field by field between Mark and MarkRealm, singly or as lists; null objects
 * map to null and null lists to empty lists.
 */
package com.draroren.epublib.model.converter;

import com.draroren.epublib.model.Mark;
import com.draroren.epublib.model.MarkRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class MarkRealmConverter
{
    public static MarkRealm toRealm(Mark mark)
    {
        if(mark==null)
        {
            return null;
        }
        else {
            MarkRealm markRealm = new MarkRealm();
            // The id is copied as is, so a Mark with id 0 reaches MarkManager.addMark as a new
            // mark and gets its id assigned there.
            markRealm.setId(mark.getId());
            markRealm.setContentId(mark.getContentId());
            markRealm.setSpineIndex(mark.getSpineIndex());
            markRealm.setSpineProgress(mark.getSpineProgress());
            return markRealm;
        }
    }

    public static Mark fromRealm(MarkRealm markRealm)
    {
        if(markRealm==null)
        {
            return null;
        }
        else {
            // The arguments are id, content id, spine index and spine progress, in that order.
            return new Mark(markRealm.getId(), markRealm.getContentId(), markRealm.getSpineIndex(), markRealm.getSpineProgress());
        }
    }

    public static RealmList<MarkRealm> toRealmList(List<Mark> markList)
    {
        RealmList<MarkRealm> markRealmList = new RealmList<>();
        if(markList!=null) {
            for (Mark mark : markList) {
                markRealmList.add(MarkRealmConverter.toRealm(mark));
            }
        }
        return markRealmList;
    }

    public static List<Mark> fromRealmList(List<MarkRealm> markRealmList)
    {
        List<Mark> markList = new ArrayList<>();
        if(markRealmList!=null) {
            for (MarkRealm markRealm : markRealmList) {
                // Null elements become null entries, so the result has the input's size and order.
                markList.add(MarkRealmConverter.fromRealm(markRealm));
            }
        }
        return markList;
    }
}
