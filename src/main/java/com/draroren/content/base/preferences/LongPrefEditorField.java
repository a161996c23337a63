package com.draroren.content.base.preferences;

/**
 * One long key of a preference editor; put returns the editor to go on chaining.
 *
 * @param <T> the editor type
 */
public final class LongPrefEditorField<T extends EditorHelper<T>> {

    private final T editorHelper;
    private final String key;

    LongPrefEditorField(T editorHelper, String key) {
        this.editorHelper = editorHelper;
        this.key = key;
    }

    /**
     * Writes into the editor of editorHelper and returns editorHelper, so several puts can be
     * chained before it is saved.
     */
    public T put(long value) {
        editorHelper.getEditor().putLong(key, value);
        return editorHelper;
    }
}
