/*
 * Builds one Picasso instance lazily on the application context and hands that same instance to
 * every caller; synchronized so concurrent first calls build only one.
 */
package com.dorlebex.sdk.api.picasso_related;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The SDK's image loader instance.
 */
public final class PicassoOk {

    private static Picasso sPicasso;

    public static synchronized Picasso getPicasso(Context context) {
        if (sPicasso == null) {
            sPicasso = Picasso.with(context.getApplicationContext());
        }
        return sPicasso;
    }

    private PicassoOk() {
    }
}
