package com.draroren.minutocarreira.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor reads it and generates GlideApp (the entry
 * point that GlideApp.with(...) callers use) and GlideOptions beside it; it adds no components or
 * options of its own, so Glide keeps its defaults.
 */
@GlideModule
public final class DrarorenGlideModule extends AppGlideModule {

    /**
     * Glide 4 needs no manifest-declared modules here, so the manifest is not parsed for them.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning true would make Glide read manifest meta-data for modules every time it
        // starts.
        return false;
    }
}
