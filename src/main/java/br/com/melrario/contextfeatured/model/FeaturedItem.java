/*
 * Immutable, parcelable model of a featured item: title, subtitle, tag, action, image URL,
 * parameters, an int contents value and a status. It also holds accent-free copies of the title
 * and subtitle. These copies are computed once in the public constructor and carried through the
 * parcel, so the parcel constructor reads them instead of recomputing them.
 */
package br.com.melrario.contextfeatured.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import br.com.melrario.contextfeatured.model.values.FEATURED_STATUS;

import org.apache.commons.lang3.StringUtils;

public class FeaturedItem implements Parcelable
{

	private final String title;

	private final String subTitle;

	private final String tag;

	private final String parameters;

	private final String action;

	private final String imageUrl;

	private final int contents;

	private final FEATURED_STATUS status;

	private final String normalizedTitle;

	private final String normalizedSubTitle;


	public FeaturedItem(String title, String subTitle, String tag, String action, String imageUrl, String parameters, int contents,
						FEATURED_STATUS status)
	{
		this.title = title;
		this.subTitle = subTitle;
		this.tag = tag;
		this.action = action;
		this.imageUrl = imageUrl;
		this.parameters = parameters;
		this.contents = contents;
		this.status = status;

		// Trims, then strips accents, so " Ação " becomes "Acao". A null or empty title gives
		// null, but a blank one such as "  " passes the check and becomes "".
		if (!TextUtils.isEmpty(title)) this.normalizedTitle = StringUtils.stripAccents(title.trim());
		else normalizedTitle = null;

		if (!TextUtils.isEmpty(subTitle)) this.normalizedSubTitle = StringUtils.stripAccents(subTitle.trim());
		else normalizedSubTitle = null;

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them (title, tag, action, imageUrl,
	 * parameters, subTitle, contents, status, then the normalized pair). That order differs from
	 * the public constructor's argument order, and the reader and writer must change together.
	 */
	protected FeaturedItem(Parcel in)
	{
		title = in.readString();
		tag = in.readString();
		action = in.readString();
		imageUrl = in.readString();
		parameters = in.readString();
		subTitle = in.readString();
		contents = in.readInt();
		// Status travels as its ordinal, so reordering FEATURED_STATUS constants changes which
		// status a parceled number maps back to.
		status = FEATURED_STATUS.values[in.readInt()];
		normalizedTitle = in.readString();
		normalizedSubTitle = in.readString();
	}

	public String getTitle()
	{
		return title;
	}

	public String getSubTitle()
	{
		return subTitle;
	}

	public String getTag()
	{
		return tag;
	}

	public String getParameters()
	{
		return parameters;
	}

	public String getAction()
	{
		return action;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public int getContents()
	{
		return contents;
	}

	public FEATURED_STATUS getStatus()
	{
		return status;
	}

	public String getNormalizedTitle()
	{
		return normalizedTitle;
	}

	public String getNormalizedSubTitle()
	{
		return normalizedSubTitle;
	}

	public static final Creator<FeaturedItem> CREATOR = new Creator<FeaturedItem>()
	{
		@Override
		public FeaturedItem createFromParcel(Parcel in)
		{
			return new FeaturedItem(in);
		}

		@Override
		public FeaturedItem[] newArray(int size)
		{
			return new FeaturedItem[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(title);
		dest.writeString(tag);
		dest.writeString(action);
		dest.writeString(imageUrl);
		dest.writeString(parameters);
		dest.writeString(subTitle);
		dest.writeInt(contents);
		dest.writeInt(status.ordinal());
		dest.writeString(normalizedTitle);
		dest.writeString(normalizedSubTitle);
	}

}
