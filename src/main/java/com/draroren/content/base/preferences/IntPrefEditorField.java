package com.draroren.content.base.preferences;

/**
 * One int key of a preference editor; put returns the editor to go on chaining.
 *
 * @param <T> the editor type
 */
public final class IntPrefEditorField<T extends EditorHelper<T>> {

    private final T editorHelper;
    private final String key;

    IntPrefEditorField(T editorHelper, String key) {
        this.editorHelper = editorHelper;
        this.key = key;
    }

    /**
     * Writes into the editor of editorHelper and returns editorHelper, so several puts can be
     * chained before it is saved.
     */
    public T put(int value) {
        editorHelper.getEditor().putInt(key, value);
        return editorHelper;
    }
}
