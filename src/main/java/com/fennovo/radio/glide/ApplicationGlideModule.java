package com.fennovo.radio.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * An application specific module, this class must be annotated with
 * {@link com.bumptech.glide.annotation.GlideModule} in order for a new API to be generated that exposes the options
 * provided by the generated form of this class and any {@link com.bumptech.glide.module.LibraryGlideModule}s included in
 * this application.
 */

@GlideModule
public final class ApplicationGlideModule extends AppGlideModule {

}
