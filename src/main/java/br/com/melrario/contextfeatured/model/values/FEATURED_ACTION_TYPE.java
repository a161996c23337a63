/*
 * Lists the action types a featured item can carry and maps the stored string form back to a
 * constant. Every constant except UNKNOWN has a value equal to its own name. getEnum turns that
 * string back into the constant through an explicit switch and falls back to UNKNOWN for anything
 * it does not recognize. getValue gives the string the other way, so getEnum(c.getValue()) returns
 * c for every constant; UNKNOWN is included because its empty value hits the empty check.
 */
package br.com.melrario.contextfeatured.model.values;

import android.text.TextUtils;

/**
 *
 * Ações customizaveis para um Featured Item.
 */

public enum FEATURED_ACTION_TYPE
{
    CATEGORY_LIST("CATEGORY_LIST"),
    CATEGORY_DETAILS("CATEGORY_DETAILS"),
    CONTENT_LIST("CONTENT_LIST"),
    CONTENT_DETAILS("CONTENT_DETAILS"),
    CONTENT_FILTER("CONTENT_FILTER"),
    EPUB_DETAIL("EPUB_DETAIL"),
    AUDIO_DETAIL("AUDIO_DETAIL"),
    EPUB_LIST("EPUB_LIST"),
    AUDIO_LIST("AUDIO_LIST"),
    BRAND_LIST("BRAND_LIST"),
    NEWSPAPER_BRANDS_LIST("NEWSPAPER_BRANDS_LIST"),
    MAGAZINE_BRANDS_LIST("MAGAZINE_BRANDS_LIST"),
    MAGAZINE_CATEGORIES_LIST("MAGAZINE_CATEGORIES_LIST"),
    SUBSCRIPTION("SUBSCRIPTION"),
    MAGAZINE_DETAIL("MAGAZINE_DETAIL"),
    NEWSPAPER_DETAIL("NEWSPAPER_DETAIL"),
    MAGAZINE_LIST("MAGAZINE_LIST"),
    NEWSPAPER_LIST("NEWSPAPER_LIST"),
    CONTENT_OPEN("CONTENT_OPEN"),
    MAGAZINE_OPEN("MAGAZINE_OPEN"),
    NEWSPAPER_OPEN("NEWSPAPER_OPEN"),
    USER_CONTENTS_LIST("USER_CONTENTS_LIST"),
    USER_CONTENT_LIST("USER_CONTENT_LIST"),
    USER_MAGAZINES_LIST("USER_MAGAZINES_LIST"),
    USER_NEWSPAPERS_LIST("USER_NEWSPAPERS_LIST"),
    RECENT_CONTENT_LIST("RECENT_CONTENT_LIST"),
    CONTENT_CATEGORIES_LIST("CONTENT_CATEGORIES_LIST"),

    /**
     * Returned only for the exact string "NONE", and distinct from UNKNOWN.
     */
    NONE("NONE"),
    /**Caso um Novo Item não tenha correspondencia.**/
    UNKNOWN("");


    /**
     * One shared copy of values(), since each values() call allocates a new array; it can be
     * indexed by ordinal.
     */
    public static final FEATURED_ACTION_TYPE[] values =
            values();

    /**
     * Unlike valueOf, which throws on an unknown name, this returns UNKNOWN instead. Null and ""
     * return UNKNOWN before the switch, because switching on a null String throws
     * NullPointerException.
     */
    public static FEATURED_ACTION_TYPE getEnum(String value)
    {
        if(TextUtils.isEmpty(value)) return UNKNOWN;

        // Matching is exact and case-sensitive: "NONE" gives NONE, while "none" or " NONE" give
        // UNKNOWN. A new constant also needs a case here, or its string falls through to UNKNOWN.
        switch ( value )
        {
            case "CATEGORY_LIST":
                return FEATURED_ACTION_TYPE.CATEGORY_LIST;
            case "CATEGORY_DETAILS":
                return FEATURED_ACTION_TYPE.CATEGORY_DETAILS;
            case "CONTENT_LIST":
                return FEATURED_ACTION_TYPE.CONTENT_LIST;
            case "CONTENT_DETAILS":
                return FEATURED_ACTION_TYPE.CONTENT_DETAILS;
            case "CONTENT_FILTER":
                return FEATURED_ACTION_TYPE.CONTENT_FILTER;
            case "EPUB_DETAIL":
                return FEATURED_ACTION_TYPE.EPUB_DETAIL;
            case "AUDIO_DETAIL":
                return FEATURED_ACTION_TYPE.AUDIO_DETAIL;
            case "EPUB_LIST":
                return FEATURED_ACTION_TYPE.EPUB_LIST;
            case "AUDIO_LIST":
                return FEATURED_ACTION_TYPE.AUDIO_LIST;
            case "BRAND_LIST":
                return FEATURED_ACTION_TYPE.BRAND_LIST;
            case "NEWSPAPER_BRANDS_LIST":
                return FEATURED_ACTION_TYPE.NEWSPAPER_BRANDS_LIST;
            case "MAGAZINE_BRANDS_LIST":
                return FEATURED_ACTION_TYPE.MAGAZINE_BRANDS_LIST;
            case "MAGAZINE_CATEGORIES_LIST":
                return FEATURED_ACTION_TYPE.MAGAZINE_CATEGORIES_LIST;
            case "SUBSCRIPTION":
                return FEATURED_ACTION_TYPE.SUBSCRIPTION;
            case "MAGAZINE_DETAIL":
                return FEATURED_ACTION_TYPE.MAGAZINE_DETAIL;
            case "NEWSPAPER_DETAIL":
                return FEATURED_ACTION_TYPE.NEWSPAPER_DETAIL;
            case "MAGAZINE_LIST":
                return FEATURED_ACTION_TYPE.MAGAZINE_LIST;
            case "NEWSPAPER_LIST":
                return FEATURED_ACTION_TYPE.NEWSPAPER_LIST;
            case "CONTENT_OPEN":
                return FEATURED_ACTION_TYPE.CONTENT_OPEN;
            case "MAGAZINE_OPEN":
                return FEATURED_ACTION_TYPE.MAGAZINE_OPEN;
            case "NEWSPAPER_OPEN":
                return FEATURED_ACTION_TYPE.NEWSPAPER_OPEN;
            case "USER_CONTENTS_LIST":
                return FEATURED_ACTION_TYPE.USER_CONTENTS_LIST;
            case "USER_CONTENT_LIST":
                return FEATURED_ACTION_TYPE.USER_CONTENT_LIST;
            case "USER_MAGAZINES_LIST":
                return FEATURED_ACTION_TYPE.USER_MAGAZINES_LIST;
            case "USER_NEWSPAPERS_LIST":
                return FEATURED_ACTION_TYPE.USER_NEWSPAPERS_LIST;
            case "RECENT_CONTENT_LIST":
                return FEATURED_ACTION_TYPE.RECENT_CONTENT_LIST;
            case "CONTENT_CATEGORIES_LIST":
                return FEATURED_ACTION_TYPE.CONTENT_CATEGORIES_LIST;
            case "NONE":
                return FEATURED_ACTION_TYPE.NONE;
            default:
                return FEATURED_ACTION_TYPE.UNKNOWN;
        }
    }

    /**
     * The string getEnum matches; it equals the constant's name except for UNKNOWN's empty string.
     */
    private final String value;

    FEATURED_ACTION_TYPE(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return this.value;
    }
}
