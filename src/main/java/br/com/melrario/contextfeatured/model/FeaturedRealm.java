/*
 * Realm row for a featured row, built and read by FeaturedRealmConverter. On write, its item list
 * and section list are always set to non-null lists.
 */
package br.com.melrario.contextfeatured.model;

import com.draroren.content.base.database.IntRealm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored form of Featured; id is the primary key and type is kept as the FEATURED_CASE_TYPE
 * wire value, which the queries filter on.
 */
public class FeaturedRealm extends RealmObject
{
	@PrimaryKey
	private int id;

	private String title;

	/**
	 * A null type is written as the value of FEATURED_CASE_TYPE.UNKNOWN; on read, the string goes
	 * back through FEATURED_CASE_TYPE.getEnum.
	 */
	private String type;

	private RealmList<FeaturedItemRealm> itemList;

	/**
	 * Section ids, each wrapped in an IntRealm; null ids are dropped on write.
	 */
	private RealmList<IntRealm> sectionList;

	private String action;

	/**
	 * Realm requires a public no-argument constructor.
	 */
	public FeaturedRealm()
	{
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public RealmList<FeaturedItemRealm> getItemList()
	{
		return itemList;
	}

	public void setItemList(RealmList<FeaturedItemRealm> itemList)
	{
		this.itemList = itemList;
	}

	public RealmList<IntRealm> getSectionList()
	{
		return sectionList;
	}

	public void setSectionList(RealmList<IntRealm> sectionList)
	{
		this.sectionList = sectionList;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}
}
