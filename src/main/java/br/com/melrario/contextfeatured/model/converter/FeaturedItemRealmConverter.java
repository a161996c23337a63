package br.com.melrario.contextfeatured.model.converter;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.FeaturedItemRealm;
import br.com.melrario.contextfeatured.model.values.FEATURED_STATUS;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts featured items to and from their Realm form.
 */
public class FeaturedItemRealmConverter
{
	public static FeaturedItemRealm toRealm(FeaturedItem item)
	{
		if (item == null) return null;
		FeaturedItemRealm realm = new FeaturedItemRealm();
		realm.setTitle(item.getTitle());
		realm.setSubTitle(item.getSubTitle());
		realm.setTag(item.getTag());
		realm.setAction(item.getAction());
		realm.setImageUrl(item.getImageUrl());
		realm.setParameters(item.getParameters());
		realm.setContents(item.getContents());
		// A missing status is stored as FULL.
		realm.setStatus(item.getStatus() != null ? item.getStatus().ordinal() : FEATURED_STATUS.FULL.ordinal());
		return realm;
	}

	/**
	 * A null row gives null; an out-of-range stored status reads back as FULL.
	 */
	public static FeaturedItem fromRealm(FeaturedItemRealm realm)
	{
		if (realm == null) return null;
		// Out-of-range values fall back to FULL. For example, a stored 2 with the two current
		// constants reads as FULL.
		FEATURED_STATUS status = realm.getStatus() >= 0 && realm.getStatus() < FEATURED_STATUS.values.length
				? FEATURED_STATUS.values[realm.getStatus()] : FEATURED_STATUS.FULL;
		return new FeaturedItem(realm.getTitle(), realm.getSubTitle(), realm.getTag(), realm.getAction(),
				realm.getImageUrl(), realm.getParameters(), realm.getContents(), status);
	}

	/**
	 * Null input gives an empty list; null items are skipped.
	 */
	public static RealmList<FeaturedItemRealm> toRealmList(List<FeaturedItem> items)
	{
		RealmList<FeaturedItemRealm> ret = new RealmList<>();
		if (items != null)
		{
			for (FeaturedItem item : items)
			{
				// Null items are dropped, so the stored list can be shorter than the input.
				if (item != null) ret.add(toRealm(item));
			}
		}
		return ret;
	}

	/**
	 * Null input gives an empty list; order is kept.
	 */
	public static List<FeaturedItem> fromRealmList(List<FeaturedItemRealm> realms)
	{
		List<FeaturedItem> ret = new ArrayList<>();
		if (realms != null)
		{
			for (FeaturedItemRealm realm : realms)
			{
				// A null row adds a null element, because fromRealm returns null for it.
				ret.add(fromRealm(realm));
			}
		}
		return ret;
	}
}
