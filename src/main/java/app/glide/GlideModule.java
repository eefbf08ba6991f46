/*
 * Declares two Glide setup callbacks: one registers components with the Registry, the other
 * changes options on the GlideBuilder.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

@Deprecated
public interface GlideModule {
    void registerComponents(Context context, Glide glide, Registry registry);
    void applyOptions(Context context, GlideBuilder builder);
}
