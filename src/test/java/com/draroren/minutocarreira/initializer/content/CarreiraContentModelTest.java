/*
 * Checks what a later sync leaves in the content model. After signing in, another sync is awaited
 * to completion. The model must then hold only tasks 1 and 3, and content 101 must still be built
 * as a PDF content.
 */
package com.draroren.minutocarreira.initializer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draroren.contentpdf.ContentPDF;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's contents as the syncs leave them in the store. */
@RunWith(RobolectricTestRunner.class)
public class CarreiraContentModelTest extends WithBackend {

    @Test
    public void aSecondSyncReplacesTheTasksAndKeepsTheirContentsTypes() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        AppDriver.await(ContextInfo.getInstance().getSyncManager().sync());
        CarreiraContentModel model = (CarreiraContentModel) ContextInfo.getInstance().getContentManager();
        // The string forms are compared, so both the ids and their order must match.
        assertEquals("[1, 3]", model.getContents().toString());
        assertTrue(model.getContentById(101) instanceof ContentPDF);
    }
}
