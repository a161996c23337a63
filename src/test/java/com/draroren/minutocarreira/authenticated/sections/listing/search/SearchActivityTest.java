/*
 * Opens SearchActivity from the main menu and runs three queries through the toolbar's SearchView:
 * one with matches, one with none, and one too short to send. Results are read from the
 * ViewPager's current page, and the TabLayout's labels carry a count for each kind. The short
 * query is checked by comparing the server's request count before and after, so it must cause no
 * request at all.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.search;

import static com.draroren.minutocarreira.AppDriver.findAll;
import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.shopitemlist.ShopListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search from the main screen: the matches of a text, and the empty state when nothing matches. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends WithBackend {

    @Test
    public void searchListsTheMatchesAndAnEmptyResultShowsTheEmptyState() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // clickMenuItem returns whether the item was handled; it must be, or SearchActivity would
        // not start.
        assertTrue(shadowOf(main).clickMenuItem(R.id.main_search));
        SearchActivity activity = AppDriver.follow(SearchActivity.class);
        // The toolbar field of the activity is read directly to reach its search item.
        MenuItem item = activity.toolbar.getMenu().findItem(R.id.search_menu);
        // Expanded as a tap on the search icon would do, before any query is set.
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();

        // The second argument submits the query, like the search key on the keyboard.
        search.setQuery("entrevista", true);
        assertTrue(waitUntil(() -> titles(activity).size() == 2));
        // Only the path is checked, not the query text in the request.
        assertTrue(requested("/contents/search/"));
        // The matches by kind: two courses on the first tab, one audiobook.
        assertEquals(Arrays.asList("Vídeo: como se apresentar", "Curso: entrevista de emprego"), titles(activity));
        // Labels take the form "kind (count)": 2 + 0 + 1 + 0 gives three matches in all, while the
        // first tab lists its two.
        assertEquals(Arrays.asList("Cursos (2)", "Livros (0)", "Audiolivros (1)", "Revistas (0)"), tabs(activity));

        search.setQuery("astronomia", true);
        // Looked up once; only its visibility is polled.
        View empty = activity.findViewById(R.id.empty_layout);
        assertTrue(waitUntil(() -> empty.isShown()));
        assertTrue(titles(activity).isEmpty());

        // Fewer than three letters are not sent: the screen asks for a longer text.
        int requests = AppDriver.server.getRequests().size();
        // "ab" has two letters, one fewer than the minimum.
        search.setQuery("ab", true);
        TextView message = activity.findViewById(R.id.text_connection);
        assertTrue(waitUntil(() -> message.isShown()));
        assertEquals(activity.getString(R.string.default_min_search_error), message.getText().toString());
        // The same count as before the query means nothing reached the server.
        assertEquals(requests, AppDriver.server.getRequests().size());
    }

    /** Titles on the shown tab. */
    private static List<String> titles(SearchActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pages);
        List<String> out = new ArrayList<>();
        if (pager == null || pager.getAdapter() == null || !pager.isShown()) {
            return out;
        }
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        for (ShopListItemView item : findAll(page, ShopListItemView.class)) {
            out.add(((TextView) item.findViewById(R.id.name)).getText().toString());
        }
        return out;
    }

    /**
     * Collects each tab's text in tab order; String.valueOf turns a tab without text into "null".
     */
    private static List<String> tabs(SearchActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return out;
    }

}
