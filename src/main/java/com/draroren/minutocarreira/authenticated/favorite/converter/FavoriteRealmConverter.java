/*
 * Static mappers between the three shapes a favorite takes: the parcelable Favorite, the stored
 * FavoriteRealm row, and a FeaturedItem for display. Single-item methods return null for null
 * input. List methods return an empty list for a null list and otherwise map element by element,
 * keeping the order.
 */
package com.draroren.minutocarreira.authenticated.favorite.converter;

import android.text.TextUtils;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_STATUS;

import com.draroren.minutocarreira.authenticated.favorite.Favorite;
import com.draroren.minutocarreira.authenticated.favorite.FavoriteRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class FavoriteRealmConverter {
    public static FavoriteRealm toRealm(Favorite source) {
        if (source == null) {
            return null;
        }
        FavoriteRealm target = new FavoriteRealm();

        target.setAction(source.getAction());
        target.setImage(source.getImage());
        target.setOrder(source.getOrder());
        target.setParameters(source.getParameters());
        // Status is stored as its ordinal, and fromRealm indexes FEATURED_STATUS.values() with it,
        // so the enum order must stay stable.
        target.setStatus(source.getStatus().ordinal());
        target.setTitle(source.getTitle());
        target.setSubtitle(source.getSubtitle());
        target.setType(source.getType());

        return target;
    }

    public static Favorite fromRealm(FavoriteRealm source) {
        if (source == null) return null;
        return new Favorite(
                source.getType(), source.getTitle(), source.getSubtitle(), FEATURED_STATUS.values()[source.getStatus()],
                source.getImage(), source.getOrder(), source.getAction(), source.getParameters());
    }

    /**
     * Builds an unmanaged RealmList; FavoriteManager copies it into Realm inside its transaction.
     */
    public static RealmList<FavoriteRealm> toRealmList(final List<Favorite> favoriteList) {
        RealmList<FavoriteRealm> result = new RealmList<>();
        if (favoriteList == null) return result;
        for (Favorite favorite :
                favoriteList) {
            result.add(toRealm(favorite));
        }
        return result;
    }

    public static List<Favorite> fromRealmList(final List<FavoriteRealm> favoriteRealmList) {
        List<Favorite> favoriteList = new ArrayList<>();
        if (favoriteRealmList == null) return favoriteList;
        for (FavoriteRealm item :
                favoriteRealmList) {
            favoriteList.add(fromRealm(item));
        }
        return favoriteList;
    }

    /**
     * Merges title and subtitle into one label. Title "Java" with subtitle "Basics" gives "Java -
     * Basics", while a null or empty subtitle leaves just "Java". The remaining arguments are
     * passed by position, with two nulls and a 0 in fixed places.
     */
    public static FeaturedItem toFeaturedItem(Favorite from) {
        if (from == null) return null;
        FeaturedItem featuredItem =
                new FeaturedItem(from.getTitle() + (TextUtils.isEmpty(from.getSubtitle()) ? "" : " - " + from.getSubtitle()),
                        null, null, from.getAction(), from.getImage(), from.getParameters(), 0, from.getStatus());

        return featuredItem;
    }

    /**
     * Converts the rows to Favorite first and then each Favorite to a FeaturedItem, so the title
     * merging above applies to every entry.
     */
    public static List<FeaturedItem> fromRealmListToFeaturedItem(final List<FavoriteRealm> favoriteRealmList) {
        List<Favorite> favoriteList =
                fromRealmList(favoriteRealmList);
        List<FeaturedItem> featuredItemList = new ArrayList<>();
        if (favoriteList == null) return featuredItemList;
        for (Favorite favorite :
                favoriteList) {
            featuredItemList.add(toFeaturedItem(favorite));
        }
        return featuredItemList;
    }
}
