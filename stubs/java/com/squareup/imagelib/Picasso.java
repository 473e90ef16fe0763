/*
 * Stand-in for the unserved image library package com.squareup.imagelib: a thin layer that hands
 * every call on to the served Picasso 2.5.2 (com.squareup.picasso). Only the members the SDK calls.
 */
package com.squareup.imagelib;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public class Picasso {

    private final com.squareup.picasso.Picasso mPicasso;

    public Picasso(com.squareup.picasso.Picasso picasso) {
        mPicasso = picasso;
    }

    public static Picasso with(Context context) {
        return new Picasso(com.squareup.picasso.Picasso.with(context));
    }

    public RequestCreator load(String path) {
        return new RequestCreator(mPicasso.load(path));
    }

    public RequestCreator load(File file) {
        return new RequestCreator(mPicasso.load(file));
    }

    public void cancelRequest(ImageView view) {
        mPicasso.cancelRequest(view);
    }
}
