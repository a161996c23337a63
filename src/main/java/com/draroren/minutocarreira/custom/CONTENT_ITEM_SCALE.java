/*
 * Maps a content kind to its display settings: a horizontal and a vertical scale factor, two
 * placeholder drawables and an icon. The kind can come from a featured item, from a featured
 * action type, or from the first item of a content task. Each lookup falls back to MAGAZINE_SCALE
 * when its input is null or empty.
 */
package com.draroren.minutocarreira.custom;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;

import com.draroren.content.base.model.ContentTask;
import com.draroren.minutocarreira.R;

public enum CONTENT_ITEM_SCALE {
    /**
     * All constants share the same two placeholders, and magazines and newspapers share one icon.
     * COURSE_SCALE is the only entry whose horizontal factor is larger than its vertical one (1.4
     * against 0.65).
     */
    MAGAZINE_SCALE(0.73, 1.3, R.drawable.placeholder_conteudo_generico, R.drawable.placeholder_sem_imagem, R.drawable.icone_revistas),
    NEWSPAPER_SCALE(0.73, 1.5, R.drawable.placeholder_conteudo_generico, R.drawable.placeholder_sem_imagem, R.drawable.icone_revistas),
    AUDIO_SCALE(1.0, 1.0, R.drawable.placeholder_conteudo_generico, R.drawable.placeholder_sem_imagem, R.drawable.icone_audiolivros),
    EPUB_SCALE(0.73, 1.5, R.drawable.placeholder_conteudo_generico, R.drawable.placeholder_sem_imagem, R.drawable.icone_livros),
    COURSE_SCALE(1.4, 0.65, R.drawable.placeholder_conteudo_generico, R.drawable.placeholder_sem_imagem, R.drawable.icone_cursos);

    private final double horizontalScale;
    private final double verticalScale;
    private final int placeholderLoading;
    private final int placeholderNoImage;
    private final int icon;

    /**
     * A cached copy of values(), because each values() call returns a new array clone.
     */
    public static final CONTENT_ITEM_SCALE[] values = CONTENT_ITEM_SCALE.values();

    CONTENT_ITEM_SCALE(double horizontalScale, double verticalScale, int placeholderLoading, int placeholderNoImage, int icon) {
        this.horizontalScale = horizontalScale;
        this.verticalScale = verticalScale;
        this.placeholderLoading = placeholderLoading;
        this.placeholderNoImage = placeholderNoImage;
        this.icon = icon;
    }

    /**
     * A null item or null action gives MAGAZINE_SCALE. Otherwise the action string is converted to
     * a FEATURED_ACTION_TYPE and resolved by the overload below.
     */
    public static CONTENT_ITEM_SCALE getEnum(FeaturedItem featuredItem) {
        if (featuredItem == null || featuredItem.getAction() == null) {
            return MAGAZINE_SCALE;
        }

        return getEnum(FEATURED_ACTION_TYPE.getEnum(featuredItem.getAction()));
    }

    public static CONTENT_ITEM_SCALE getEnum(FEATURED_ACTION_TYPE featuredActionType) {
        if (featuredActionType == null) {
            return MAGAZINE_SCALE;
        }

        // The list and detail actions of a kind map to the same scale. For example, EPUB_LIST and
        // EPUB_DETAIL both give EPUB_SCALE, and CONTENT_LIST and CONTENT_DETAILS give
        // COURSE_SCALE. Any action not listed falls to MAGAZINE_SCALE.
        switch (featuredActionType) {
            case AUDIO_LIST:
            case AUDIO_DETAIL:
                return AUDIO_SCALE;
            case EPUB_LIST:
            case EPUB_DETAIL:
                return EPUB_SCALE;
            case NEWSPAPER_LIST:
            case NEWSPAPER_DETAIL:
                return NEWSPAPER_SCALE;
            case CONTENT_LIST:
            case CONTENT_DETAILS:
                return COURSE_SCALE;
            case MAGAZINE_LIST:
            case MAGAZINE_DETAIL:
            default:
                return MAGAZINE_SCALE;
        }
    }

    /**
     * Only the first item's type decides. "AUDIO" gives AUDIO_SCALE, "EPUB" gives EPUB_SCALE and
     * "PDF" gives MAGAZINE_SCALE. Any other type, such as "VIDEO", gives COURSE_SCALE. A null or
     * empty content list gives MAGAZINE_SCALE before any item is read.
     */
    public static CONTENT_ITEM_SCALE getEnum(ContentTask contentTask) {
        if (contentTask.getContentList() == null || contentTask.getContentList().isEmpty()) {
            return MAGAZINE_SCALE;
        }

        String contentType = ContentTask.getItems(contentTask).get(0).getType();
        if (contentType.equals("AUDIO")) {
            return AUDIO_SCALE;
        } else if (contentType.equals("EPUB")) {
            return EPUB_SCALE;
        } else if (contentType.equals("PDF")) {
            return MAGAZINE_SCALE;
        } else {
            return COURSE_SCALE;
        }
    }

    public double getHorizontalScale() {
        return horizontalScale;
    }

    public double getVerticalScale() {
        return verticalScale;
    }

    public int getPlaceholderLoading() {
        return placeholderLoading;
    }

    public int getPlaceholderNoImage() {
        return placeholderNoImage;
    }

    public int getIcon() {
        return icon;
    }
}
