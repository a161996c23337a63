/*
 * Opens a category the way the categories list does, then checks CategoriesDetailsListActivity's
 * paging and sorting against the requests the backend recorded. With two items to a page, page 1
 * gives two titles, and scrolling to the end pulls in page 2 with the third. The sort dialog then
 * swaps sort=1 for sort=2, and the list restarts from page 1. titles reads only the
 * CategoriesDetailsItemView rows present in the view tree, so its count is what the RecyclerView
 * has bound, not the whole data set.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails;

import static com.draroren.minutocarreira.AppDriver.findAll;
import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contextcategories.CategoryManager;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A category's contents: the first page in the chosen order, the next page when the list reaches its end. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesDetailsListFragmentTest extends WithBackend {

    @Test
    public void aCategoryListsItsContentsPageByPageInTheChosenOrder() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        // The manager comes from the ContextInfo singleton after sign-in and is cast to
        // CategoryManager to reach getCategory and openItem.
        CategoryManager categories = (CategoryManager) ContextInfo.getInstance().getCategoryManager();
        // As the categories list opens a category from the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Category 2 is the one whose content URLs are asserted below as /contents/2?...
        categories.openItem(main, categories.getCategory(2), null, null);
        CategoriesDetailsListActivity activity = AppDriver.follow(CategoriesDetailsListActivity.class);

        // Most recent first, two to a page.
        assertTrue(waitUntil(() -> titles(activity).size() == 2));
        // Scrolled to its end, the list asks for the next page.
        RecyclerView list = findAll(activity.getWindow().getDecorView(), RecyclerView.class).get(0);
        // 10000 pixels is simply far past the bound rows, so the list reaches its end whatever the
        // row height.
        list.scrollBy(0, 10000);
        assertTrue(waitUntil(() -> titles(activity).size() == 3));
        // The third title exists only once page 2 has arrived; this order is that of sort=1.
        assertEquals(Arrays.asList("Curso: entrevista de emprego", "Vídeo: como se apresentar", "Podcast: entrevistas"), titles(activity));
        // Both page requests must carry sort=1, the order in use before the header is touched.
        assertTrue(requested("/contents/2?page=1&sort=1"));
        assertTrue(requested("/contents/2?page=2&sort=1"));

        // Back at the top, the sort header picks another order: the list starts again from page one.
        list.scrollToPosition(0);
        // The sort header is itself a list row, so it is in the tree only once the list is back at
        // the top and has rebound it.
        assertTrue(waitUntil(() -> !findAll(list, SortListHeaderItemView.class).isEmpty()));
        findAll(list, SortListHeaderItemView.class).get(0).findViewById(R.id.sort_layout).performClick();
        // The sort fragment is found as a child of the activity's first fragment, under the
        // activity's package name as its tag.
        CategoriesDetailsSortFragment sort = (CategoriesDetailsSortFragment) activity.getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager().findFragmentByTag(activity.getPackageName());
        List<TextView> options = new ArrayList<>();
        // Options are matched by the same label the app renders for CATEGORIES_LIST_SORT.NAME; the
        // list is cleared on each poll, so it holds only the last poll's matches.
        assertTrue(waitUntil(() -> {
            options.clear();
            for (TextView option : findAll(sort.getDialog().getWindow().getDecorView(), TextView.class)) {
                if (option.getText().toString().equals(CATEGORIES_LIST_SORT.NAME.toString(activity))) {
                    options.add(option);
                }
            }
            return !options.isEmpty();
        }));
        options.get(0).performClick();
        // Both conditions are needed: the row count alone could already hold on the rows from the
        // previous order.
        assertTrue(waitUntil(() -> requested("/contents/2?page=1&sort=2") && titles(activity).size() >= 2));
        // Only the first two rows are compared; with sort=2, "Curso..." now comes before
        // "Podcast...", and "Vídeo..." is no longer second.
        assertEquals(Arrays.asList("Curso: entrevista de emprego", "Podcast: entrevistas"), titles(activity).subList(0, 2));
    }

    /**
     * Collects the name text of each CategoriesDetailsItemView in depth-first view order; an empty
     * list means no rows are bound.
     */
    private static List<String> titles(CategoriesDetailsListActivity activity) {
        List<String> out = new ArrayList<>();
        for (CategoriesDetailsItemView item : findAll(activity.getWindow().getDecorView(), CategoriesDetailsItemView.class)) {
            out.add(((TextView) item.findViewById(R.id.name)).getText().toString());
        }
        return out;
    }
}
