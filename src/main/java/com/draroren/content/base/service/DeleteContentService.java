package com.draroren.content.base.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.draroren.content.base.ContextInfo;

/**
 * Deletes a content's files off the calling thread, for players that clean up when they close:
 * DeleteContentService.intent(context).deleteContent(contentId, filename).start(). With a file
 * name the downloaded file is kept and only what was made from it (the unzipped files) goes; with
 * null every file of the content goes.
 */
public class DeleteContentService extends IntentService {

    public static final String ACTION_DELETE_CONTENT = "com.draroren.content.base.service.action.DELETE_CONTENT";
    public static final String EXTRA_CONTENT_ID = "contentId";
    public static final String EXTRA_FILENAME = "filename";

    public DeleteContentService() {
        super("DeleteContentService");
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without the id is dropped, because getIntExtra would otherwise default to 0
        // and delete content 0.
        if (intent == null || !ACTION_DELETE_CONTENT.equals(intent.getAction())
                || !intent.hasExtra(EXTRA_CONTENT_ID)) {
            return;
        }
        deleteContent(intent.getIntExtra(EXTRA_CONTENT_ID, 0), intent.getStringExtra(EXTRA_FILENAME));
    }

    void deleteContent(int contentId, String filename) {
        // Without a ContextInfo or file manager, nothing is deleted and nothing reports it.
        if (ContextInfo.getInstance() == null || ContextInfo.getInstance().getFileManager() == null) {
            return;
        }
        ContextInfo.getInstance().getFileManager().deleteContent(contentId, filename);
    }

    /**
     * Builds the intent for the service and starts it.
     */
    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, DeleteContentService.class);
        }

        public IntentBuilder deleteContent(int contentId, String filename) {
            intent.setAction(ACTION_DELETE_CONTENT);
            intent.putExtra(EXTRA_CONTENT_ID, contentId);
            // A null filename goes in as a null extra and reads back as null, which means delete
            // every file of the content.
            intent.putExtra(EXTRA_FILENAME, filename);
            return this;
        }

        /**
         * Starts the service. When it cannot be started (not declared in the manifest, or the app
         * is in the background on Android 8+), the files are deleted on a plain thread instead.
         */
        public ComponentName start() {
            ComponentName name = null;
            try {
                // startService returns null when the service cannot be found. On Android 8+ it
                // throws IllegalStateException when the app is in the background.
                name = context.startService(intent);
            } catch (IllegalStateException | SecurityException e) {
                name = null;
            }
            if (name == null) {
                final int contentId = intent.getIntExtra(EXTRA_CONTENT_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // This deleteContent runs on an instance that never went through onCreate. That
                // works only because deleteContent uses no Service state.
                new Thread(() -> new DeleteContentService().deleteContent(contentId, filename)).start();
            }
            // A null result tells the caller that the fallback thread was used.
            return name;
        }
    }
}
