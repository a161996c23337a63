package com.draroren.content.base.preferences;

/**
 * One boolean key of a preference editor; put returns the editor to go on chaining.
 *
 * @param <T> the editor type
 */
public final class BooleanPrefEditorField<T extends EditorHelper<T>> {

    private final T editorHelper;
    private final String key;

    BooleanPrefEditorField(T editorHelper, String key) {
        this.editorHelper = editorHelper;
        this.key = key;
    }

    public T put(boolean value) {
        editorHelper.getEditor().putBoolean(key, value);
        return editorHelper;
    }
}
