/*
 * Copies annotations field by field between the Annotation model and its AnnotationRealm entity,
 * one object at a time or as lists. A null object converts to null, and a null list converts to an
 * empty list.
 */
package com.draroren.epublib.model.converter;

import com.draroren.epublib.model.Annotation;
import com.draroren.epublib.model.AnnotationRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class AnnotationRealmConverter
{
	public static AnnotationRealm toRealm(Annotation annotation)
	{
		if(annotation == null) {
			return null;
		} else {
			AnnotationRealm annotationRealm = new AnnotationRealm();
			annotationRealm.setId(annotation.getId());
			annotationRealm.setContentId(annotation.getContentId());
			annotationRealm.setTitle(annotation.getTitle());
			annotationRealm.setMsg(annotation.getMsg());
			annotationRealm.setTitleIndex(annotation.getTitleIndex());
			annotationRealm.setSpineIndex(annotation.getSpineIndex());
			return annotationRealm;
		}
	}

	public static Annotation fromRealm(AnnotationRealm annotationRealm)
	{
		if(annotationRealm == null) {
			return null;
		} else {
			// The constructor takes id, content id, title, title index, message and spine index in
			// that order, which differs from the setter order above, so a new field must be placed
			// to match it.
			return new Annotation(annotationRealm.getId(),annotationRealm.getContentId(),annotationRealm.getTitle(),annotationRealm.getTitleIndex(),annotationRealm.getMsg(),annotationRealm.getSpineIndex());
		}
	}

	public static RealmList<AnnotationRealm> toRealmList(List<Annotation> annotationList)
	{
		RealmList<AnnotationRealm> annotationRealmList = new RealmList<>();
		if(annotationList != null) {
			for (Annotation annotation : annotationList) {
				// A null element becomes a null entry, so the result keeps the input's length and
				// order.
				annotationRealmList.add(AnnotationRealmConverter.toRealm(annotation));
			}
		}
		return annotationRealmList;
	}

	public static List<Annotation> fromRealmList(List<AnnotationRealm> annotationRealmList)
	{
		List<Annotation> annotationList = new ArrayList<>();
		if(annotationRealmList != null) {
			for (AnnotationRealm annotationRealm : annotationRealmList) {
				annotationList.add(AnnotationRealmConverter.fromRealm(annotationRealm));
			}
		}
		return annotationList;
	}

}
