/*
 * Walks the library section of MainActivity for the signed-in user's two contents. A row's
 * overflow menu "about" entry must open ContentInfoActivity. A long-press selection then deletes
 * both items through the action-mode remove button. Deletion is checked on both sides: the
 * server's library for the user's token becomes empty, and both rows leave the screen. The helpers
 * row and actionItem search the view tree depth-first and accept only shown views, so hidden menu
 * buttons and rows that are not visible are not picked up.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contenttabbed;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.BaseListItemView;
import com.draroren.minutocarreira.authenticated.sections.listing.contentdetails.ContentInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** My library (the "Meus conteúdos" section): the user's contents, their info, multi-select delete. */
@RunWith(RobolectricTestRunner.class)
public class ContentTabbedListFragmentTest extends WithBackend {

    /**
     * Row titles as the list shows them, with the brand and the title joined by " - ".
     */
    private static final String GUIDE = "Editora Horizonte - Guia de carreira";
    private static final String PODCAST = "Estúdio Voz - Podcast: entrevistas";

    @Test
    public void libraryListsOpensInfoAndDeletesASelection() throws Exception {
        User user = AppDriver.signIn("ana@example.com", "segredo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        // Polled because the item with id 3 is not guaranteed to be in the tree when setup
        // returns.
        assertTrue(waitUntil(() -> main.findViewById(3) != null));
        main.findViewById(3).performClick();
        assertTrue(waitUntil(() -> row(decor, GUIDE) != null && row(decor, PODCAST) != null));

        // my_books_list_more is the row's overflow button; its tap shows the PopupMenu read next.
        row(decor, GUIDE).findViewById(R.id.my_books_list_more).performClick();
        assertTrue(waitUntil(() -> ShadowPopupMenu.getLatestPopupMenu() != null));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow's click listener is called directly with the about item, standing in for a
        // tap on that popup entry.
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener()
                .onMenuItemClick(menu.getMenu().findItem(R.id.menu_my_content_item_about));
        ContentInfoActivity info = AppDriver.follow(ContentInfoActivity.class);
        // The info screen's name is filled in after the activity starts, so it is polled rather
        // than read once.
        assertTrue(waitUntil(() -> GUIDE.contentEquals(((TextView) info.findViewById(R.id.finish_name)).getText())));

        // The long-press selects GUIDE; PODCAST is then added with a plain click, so both are
        // selected.
        row(decor, GUIDE).performLongClick();
        // The first selection turns every row into edit mode, where a tap selects too.
        assertTrue(waitUntil(() -> ((BaseListItemView) row(decor, PODCAST)).isOnEditMode()));
        row(decor, PODCAST).performClick();
        // The remove button appears in the action-mode bar only after a selection exists.
        assertTrue(waitUntil(() -> actionItem(decor, R.id.remove_menu) != null));
        actionItem(decor, R.id.remove_menu).performClick();
        // The server's state is checked first, then the screen, so a UI failure is not mistaken
        // for a failed request.
        assertTrue(waitUntil(() -> AppDriver.server.getLibrary(user.getToken()).isEmpty()));
        assertTrue(waitUntil(() -> row(decor, GUIDE) == null && row(decor, PODCAST) == null));
    }

    /** The shown button of an action bar (or action mode) menu item. */
    private static View actionItem(View view, int itemId) {
        if (view instanceof ActionMenuItemView && view.isShown()
                && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = actionItem(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a direct child of a RecyclerView) that shows the title. */
    private static View row(View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText()) && view.isShown()) {
            // The climb stops at the first parent that is not a View, so it ends at the top of the
            // view tree.
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                    return v;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
