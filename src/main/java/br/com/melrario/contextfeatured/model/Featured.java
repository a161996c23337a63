package br.com.melrario.contextfeatured.model;

import br.com.melrario.contextfeatured.model.values.FEATURED_CASE_TYPE;

import com.draroren.content.base.base.BaseFeatured;

import java.util.List;

/**
 * One featured row of a section: a title, how it is drawn (type), its items, the ids of the
 * sections that show it and what opening the whole row does (action).
 */
public class Featured extends BaseFeatured
{
	private final int id;

	private final String title;

	/**
	 * When a Featured is stored with a null type, the stored value is UNKNOWN's wire value.
	 */
	private final FEATURED_CASE_TYPE type;

	private final List<FeaturedItem> featuredItemList;

	private final List<Integer> sectionList;

	private final String action;

	/**
	 * The lists are kept as passed, not copied, and any of them may be null. The getters return
	 * them unchanged.
	 */
	public Featured(int id, String title, FEATURED_CASE_TYPE type, List<FeaturedItem> featuredItemList, List<Integer> sectionList, String action)
	{
		this.id = id;
		this.title = title;
		this.type = type;
		this.featuredItemList = featuredItemList;
		this.sectionList = sectionList;
		this.action = action;
	}

	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public FEATURED_CASE_TYPE getType()
	{
		return type;
	}

	public List<FeaturedItem> getFeaturedItemList()
	{
		return featuredItemList;
	}

	public List<Integer> getSectionList()
	{
		return sectionList;
	}

	public String getAction()
	{
		return action;
	}
}
