/*
 * Selects explore in MainActivity and checks the four featured rows it shows in main_container. It
 * then follows the categories row's link into CategoriesListActivity and opens a category. Row and
 * category titles are the first text of each view, as returned by AppDriver.texts. Opening the
 * second category, "Entrevistas", must start CategoriesDetailsListActivity with a featuredItem
 * whose parameters are "2".
 */
package com.draroren.minutocarreira.authenticated.sections.listing.explorelist;

import static com.draroren.minutocarreira.AppDriver.findAll;
import static com.draroren.minutocarreira.AppDriver.texts;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.categories.CategoriesItemView;
import com.draroren.minutocarreira.authenticated.sections.listing.categories.CategoriesListActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails.CategoriesDetailsListActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedBaseRowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Explore: the explore section's rows, its categories row opens the categories, and a category opens its list. */
@RunWith(RobolectricTestRunner.class)
public class ExploreListFragmentTest extends WithBackend {

    @Test
    public void exploreListsItsRowsAndTheCategoriesAndOpensACategory() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Id 2 is the explore item, the same id the favourites test names EXPLORE.
        activity.findViewById(2).performClick();
        List<FeaturedBaseRowView> rows = new ArrayList<>();
        // The wait requires both the explore fragment in main_container and exactly four rows;
        // rows is refilled on each poll, so after the wait it holds the views seen last.
        assertTrue(waitUntil(() -> {
            rows.clear();
            rows.addAll(findAll(activity.findViewById(R.id.main_container), FeaturedBaseRowView.class));
            return activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ExploreListFragment
                    && rows.size() == 4;
        }));
        List<String> titles = new ArrayList<>();
        for (FeaturedBaseRowView row : rows) {
            titles.add(texts(row).get(0));
        }
        assertEquals(Arrays.asList("Para começar", "Categorias", "Áudios e vídeos", "Editoras"), titles);

        // Index 1 is the "Categorias" row, per the titles asserted above; link_layout is its link
        // to the full list.
        rows.get(1).findViewById(R.id.link_layout).performClick();
        CategoriesListActivity categories = AppDriver.follow(CategoriesListActivity.class);
        List<CategoriesItemView> items = new ArrayList<>();
        assertTrue(waitUntil(() -> {
            items.clear();
            items.addAll(findAll(categories.getWindow().getDecorView(), CategoriesItemView.class));
            // The three categories load after the activity starts, so the count is polled and the
            // list refilled each time.
            return items.size() == 3;
        }));
        assertEquals(Arrays.asList("Carreira", "Entrevistas", "Comunicação"),
                Arrays.asList(texts(items.get(0)).get(0), texts(items.get(1)).get(0), texts(items.get(2)).get(0)));

        // Index 1 is "Entrevistas"; the tap goes to its name view.
        items.get(1).findViewById(R.id.name).performClick();
        // Only the intent is needed, so started is used here instead of follow, which returns the
        // started activity.
        Intent intent = AppDriver.started(CategoriesDetailsListActivity.class);
        FeaturedItem category = intent.getParcelableExtra("featuredItem");
        assertEquals("2", category.getParameters());
    }
}
