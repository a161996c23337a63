package com.draroren.content.base.preferences;

import android.content.SharedPreferences;

/**
 * Base class of the typed editors. Every field's put returns the editor itself, so several
 * values can be chained and written at once with {@link #apply()}.
 *
 * @param <T> the concrete editor type
 */
public abstract class EditorHelper<T extends EditorHelper<T>> {

    private final SharedPreferences.Editor editor;

    public EditorHelper(SharedPreferences sharedPreferences) {
        this.editor = sharedPreferences.edit();
    }

    protected SharedPreferences.Editor getEditor() {
        return editor;
    }

    /**
     * Writes the pending values asynchronously.
     */
    public final void apply() {
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    final T self() {
        return (T) this;
    }

    protected BooleanPrefEditorField<T> booleanField(String key) {
        return new BooleanPrefEditorField<>(self(), key);
    }

    protected IntPrefEditorField<T> intField(String key) {
        return new IntPrefEditorField<>(self(), key);
    }

    protected LongPrefEditorField<T> longField(String key) {
        return new LongPrefEditorField<>(self(), key);
    }

    protected FloatPrefEditorField<T> floatField(String key) {
        return new FloatPrefEditorField<>(self(), key);
    }

    protected StringPrefEditorField<T> stringField(String key) {
        return new StringPrefEditorField<>(self(), key);
    }
}
