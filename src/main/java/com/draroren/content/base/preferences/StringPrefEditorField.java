package com.draroren.content.base.preferences;

/**
 * One String key of a preference editor; put returns the editor to go on chaining.
 *
 * @param <T> the editor type
 */
public final class StringPrefEditorField<T extends EditorHelper<T>> {

    private final T editorHelper;
    private final String key;

    StringPrefEditorField(T editorHelper, String key) {
        this.editorHelper = editorHelper;
        this.key = key;
    }

    /**
     * Writes into the editor of editorHelper and returns editorHelper, so several puts can be
     * chained before it is saved.
     */
    public T put(String value) {
        editorHelper.getEditor().putString(key, value);
        return editorHelper;
    }
}
