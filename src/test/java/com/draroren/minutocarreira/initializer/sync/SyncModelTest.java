/*
 * Checks a sync in both directions. After sign-in, the user name decrypted through the security
 * manager and each manager's data from the backend must be present. Progress of 40 on content 101
 * is then set locally and task 3 is marked as a favorite. Awaiting the favorite's sync lets both
 * be read back from the server by the user's token, and the local favorite list must not be empty.
 */
package com.draroren.minutocarreira.initializer.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draroren.content.base.ContextInfo;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.favorite.FavoriteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sync fills the store with what the backend answers and sends progress and favorites up. */
@RunWith(RobolectricTestRunner.class)
public class SyncModelTest extends WithBackend {

    @Test
    public void aSyncFillsTheStoreAndSendsProgressAndFavoritesUp() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        ContextInfo info = ContextInfo.getInstance();
        // The stored name is kept encrypted, so it is read through decryptAsymData before being
        // compared.
        assertEquals("Ana Souza", info.getSecurityManager().decryptAsymData(((User) info.getUserManager().getUser()).getName()));
        assertFalse(info.getAuthenticationModesManager().getAuthenticationMethods().isEmpty());
        assertTrue(info.getFlavorManager().getTermsOfUseCurrentVersion() > 0);
        assertFalse(info.getSectionManager().getSections().isEmpty());
        assertFalse(info.getCategoryManager().getCategories().isEmpty());
        assertFalse(info.getFeaturedManager().getFeaturedList().isEmpty());
        assertNotNull(info.getContentManager().getContentById(101));

        // The progress is only stored locally here; the test expects it to reach the server with
        // the sync that addFavorite runs and that is awaited below.
        info.getContentManager().updateProgress(101, 40, null);
        SyncModel sync = (SyncModel) info.getSyncManager();
        AppDriver.await(sync.addFavorite(3, "TASK"));
        String token = info.getUserManager().getUser().getToken();
        assertEquals(40, AppDriver.server.getProgress(token, 101));
        assertTrue(AppDriver.server.getFavorites(token).contains(3));
        assertFalse(FavoriteManager.getInstance_(RuntimeEnvironment.getApplication()).getFavoriteList().isEmpty());
    }
}
