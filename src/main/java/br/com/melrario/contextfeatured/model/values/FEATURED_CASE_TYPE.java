/*
 * Lists the case types of a featured entry and maps each stored string to a constant. Three
 * constants carry values unlike their names: CARD is "CONTENT_LIST", BIG_CARD is
 * "CONTENT_LIST_LARGE" and CATEGORY_CARD is "CATEGORY_LIST". Because of this, valueOf on the
 * stored string would fail for them, and lookups go through getEnum.
 */
package br.com.melrario.contextfeatured.model.values;

import android.text.TextUtils;

public enum FEATURED_CASE_TYPE
{
    BANNER( "BANNER" ),
    CARD( "CONTENT_LIST" ),
    BIG_CARD( "CONTENT_LIST_LARGE" ),
    CATEGORY_CARD( "CATEGORY_LIST" ),
    USERCONTENT_LIST( "USERCONTENT_LIST" ),
    BRAND_LIST( "BRAND_LIST" ),
    ACCESSPLANBRAND_LIST( "ACCESSPLANBRAND_LIST" ),
    NEWCONTENT_LIST( "NEWCONTENT_LIST" ),
    PROMOTION_BANNER("PROMOTION_BANNER"),
    PROMOTION_PROGRESS_BANNER("PROMOTION_PROGRESS_BANNER"),
    LOGIN("LOGIN"),
    SEARCH("SEARCH"),
    CATEGORY_DETAILS("CATEGORY_DETAILS"),
    BANNER_HEADER("BANNER_HEADER"),
    BRAND_FULL_LIST("BRAND_FULL_LIST"),

    UNKNOWN( "" );


    /**
     * Cached copy of values(), so lookups by index don't allocate a new array.
     */
    public static final FEATURED_CASE_TYPE[] values = values();

    /**
     * Null or empty returns UNKNOWN before the switch. Any other unmatched or differently cased
     * string, such as "content_list", reaches the default case and also returns UNKNOWN.
     */
    public static FEATURED_CASE_TYPE getEnum( String value )
    {
        if( TextUtils.isEmpty( value ) ) return UNKNOWN;

        switch ( value )
        {
            case "BANNER":
                return FEATURED_CASE_TYPE.BANNER;
            case "CONTENT_LIST":
                return FEATURED_CASE_TYPE.CARD;
            case "CONTENT_LIST_LARGE":
                return FEATURED_CASE_TYPE.BIG_CARD;
            case "CATEGORY_LIST":
                return FEATURED_CASE_TYPE.CATEGORY_CARD;
            case "USERCONTENT_LIST":
                return FEATURED_CASE_TYPE.USERCONTENT_LIST;
            case "BRAND_LIST":
                return FEATURED_CASE_TYPE.BRAND_LIST;
            case "ACCESSPLANBRAND_LIST":
                return FEATURED_CASE_TYPE.ACCESSPLANBRAND_LIST;
            case "NEWCONTENT_LIST":
                return FEATURED_CASE_TYPE.NEWCONTENT_LIST;
            case "PROMOTION_BANNER":
                return FEATURED_CASE_TYPE.PROMOTION_BANNER;
            case "PROMOTION_PROGRESS_BANNER":
                return FEATURED_CASE_TYPE.PROMOTION_PROGRESS_BANNER;
            case "LOGIN":
                return LOGIN;
            case "SEARCH":
                return FEATURED_CASE_TYPE.SEARCH;
            case "CATEGORY_DETAILS":
                return FEATURED_CASE_TYPE.CATEGORY_DETAILS;
            case "BANNER_HEADER":
                return FEATURED_CASE_TYPE.BANNER_HEADER;
            case "BRAND_FULL_LIST":
                return FEATURED_CASE_TYPE.BRAND_FULL_LIST;
            default:
                return FEATURED_CASE_TYPE.UNKNOWN;
        }
    }

    /**
     * The stored string that getEnum matches; getEnum(c.getValue()) returns c for every constant,
     * UNKNOWN through the empty check.
     */
    private final String value;

    FEATURED_CASE_TYPE( String value )
    {
        this.value = value;
    }

    public String getValue()
    {
        return this.value;
    }
}
