package br.com.melrario.contextfeatured.model.converter;

import br.com.melrario.contextfeatured.model.Featured;
import br.com.melrario.contextfeatured.model.FeaturedRealm;
import br.com.melrario.contextfeatured.model.values.FEATURED_CASE_TYPE;

import com.draroren.content.base.database.IntRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts featured rows, with their items and section ids, to and from their Realm form. The
 * type is stored as its wire value ("CONTENT_LIST", ...), not the constant name.
 */
public class FeaturedRealmConverter
{
	public static FeaturedRealm toRealm(Featured featured)
	{
		if (featured == null) return null;
		FeaturedRealm realm = new FeaturedRealm();
		realm.setId(featured.getId());
		realm.setTitle(featured.getTitle());
		// A null type is stored as UNKNOWN's wire value, so the type column always holds a string.
		realm.setType(featured.getType() != null ? featured.getType().getValue() : FEATURED_CASE_TYPE.UNKNOWN.getValue());
		realm.setItemList(FeaturedItemRealmConverter.toRealmList(featured.getFeaturedItemList()));
		RealmList<IntRealm> sections = new RealmList<>();
		if (featured.getSectionList() != null)
		{
			for (Integer sectionId : featured.getSectionList())
			{
				// Null section ids are dropped. A null list is stored as empty and later read back
				// as an empty list.
				if (sectionId != null) sections.add(new IntRealm(sectionId));
			}
		}
		realm.setSectionList(sections);
		realm.setAction(featured.getAction());
		return realm;
	}

	/**
	 * A null row gives null.
	 */
	public static Featured fromRealm(FeaturedRealm realm)
	{
		if (realm == null) return null;
		List<Integer> sections = new ArrayList<>();
		if (realm.getSectionList() != null)
		{
			for (IntRealm section : realm.getSectionList())
			{
				sections.add(section.getValue());
			}
		}
		// The type is read back through getEnum from the stored wire value, the counterpart of
		// getValue in toRealm.
		return new Featured(realm.getId(), realm.getTitle(), FEATURED_CASE_TYPE.getEnum(realm.getType()),
				FeaturedItemRealmConverter.fromRealmList(realm.getItemList()), sections, realm.getAction());
	}

	/**
	 * Null input gives an empty list; null rows are skipped.
	 */
	public static RealmList<FeaturedRealm> toRealmList(List<Featured> featuredList)
	{
		RealmList<FeaturedRealm> ret = new RealmList<>();
		if (featuredList != null)
		{
			for (Featured featured : featuredList)
			{
				if (featured != null) ret.add(toRealm(featured));
			}
		}
		return ret;
	}

	/**
	 * Null input gives an empty list; order is kept.
	 */
	public static List<Featured> fromRealmList(List<FeaturedRealm> realms)
	{
		List<Featured> ret = new ArrayList<>();
		if (realms != null)
		{
			for (FeaturedRealm realm : realms)
			{
				// Null rows are not skipped here. fromRealm gives null for them.
				ret.add(fromRealm(realm));
			}
		}
		return ret;
	}
}
