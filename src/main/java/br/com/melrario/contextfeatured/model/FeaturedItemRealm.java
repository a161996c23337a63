/*
 * Realm row for one item of a featured row, written and read by FeaturedItemRealmConverter. It has
 * no primary key; items are reached through the itemList of their parent FeaturedRealm.
 */
package br.com.melrario.contextfeatured.model;

import io.realm.RealmObject;

/**
 * Stored form of FeaturedItem; status is kept as the FEATURED_STATUS ordinal.
 */
public class FeaturedItemRealm extends RealmObject
{
	private String title;

	private String subTitle;

	private String tag;

	private String action;

	private String imageUrl;

	private String parameters;

	private int contents;

	/**
	 * Holds the FEATURED_STATUS ordinal. A null status is written as FULL, and a stored value
	 * outside 0 to values.length - 1 reads back as FULL, so reordering the enum changes what
	 * stored rows mean.
	 */
	private int status;

	/**
	 * Realm requires a public no-argument constructor.
	 */
	public FeaturedItemRealm()
	{
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSubTitle()
	{
		return subTitle;
	}

	public void setSubTitle(String subTitle)
	{
		this.subTitle = subTitle;
	}

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getParameters()
	{
		return parameters;
	}

	public void setParameters(String parameters)
	{
		this.parameters = parameters;
	}

	public int getContents()
	{
		return contents;
	}

	public void setContents(int contents)
	{
		this.contents = contents;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
}
