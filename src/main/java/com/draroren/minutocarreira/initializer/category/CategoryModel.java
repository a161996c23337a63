/*
 * Opens the detail list for a picked category. It starts CategoriesDetailsListActivity with a
 * FeaturedItem that describes the category. Where the platform allows, it also runs a
 * shared-element transition from the tapped view. A new random transition name is set on both the
 * view and the intent, so the started activity can give its own view the same name and pair the
 * two.
 */
package com.draroren.minutocarreira.initializer.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;
import br.com.melrario.contextfeatured.model.values.FEATURED_STATUS;
import br.com.draroren.contextcategories.CategoryManager;
import br.com.draroren.contextcategories.model.Category;

import com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails.CategoriesDetailsListActivity;

import java.util.UUID;

public class CategoryModel extends CategoryManager {

    @Override
    public void openItem(Context context, Category category, View view, View sharedView) {
        // A new name on each call keeps two opens of the same category from sharing a transition
        // name.
        String key = UUID.randomUUID().toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
            view.setTransitionName(key);
        }

        Intent intent = new Intent(context, CategoriesDetailsListActivity.class);
        // The category is wrapped as a CATEGORY_LIST item with FULL status, and its numeric id
        // travels as a string, so id 12 becomes "12".
        intent.putExtra("featuredItem",
                new FeaturedItem(category.getName(), null, null,
                        FEATURED_ACTION_TYPE.CATEGORY_LIST.getValue(), category.getImage(), String.valueOf(category.getId()),
                        0, FEATURED_STATUS.FULL));
        intent.putExtra("transitionName", key);

        ActivityOptionsCompat options = ActivityOptionsCompat.makeBasic();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
            try {
                // The cast assumes the context is an Activity. Any failure here, including a
                // ClassCastException, falls back to basic options, so the screen still opens but
                // without the animation.
                options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                        new Pair<View, String>(view, view.getTransitionName()));
            } catch (Exception e) {
                options = ActivityOptionsCompat.makeBasic();
            }
        }

        context.startActivity(intent, options.toBundle());
    }
}
