/*
 * Stand-in for com.squareup.imagelib.RequestCreator: hands each call on to the served Picasso
 * 2.5.2 RequestCreator. Only the members the SDK calls.
 */
package com.squareup.imagelib;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.List;

public class RequestCreator {

    private final com.squareup.picasso.RequestCreator mCreator;

    RequestCreator(com.squareup.picasso.RequestCreator creator) {
        mCreator = creator;
    }

    public RequestCreator resize(int targetWidth, int targetHeight) {
        mCreator.resize(targetWidth, targetHeight);
        return this;
    }

    public RequestCreator onlyScaleDown() {
        mCreator.onlyScaleDown();
        return this;
    }

    public RequestCreator centerCrop() {
        mCreator.centerCrop();
        return this;
    }

    public RequestCreator centerInside() {
        mCreator.centerInside();
        return this;
    }

    public RequestCreator noFade() {
        mCreator.noFade();
        return this;
    }

    public RequestCreator transform(List<? extends Transformation> transformations) {
        for (final Transformation transformation : transformations) {
            mCreator.transform(new com.squareup.picasso.Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    return transformation.transform(source);
                }

                @Override
                public String key() {
                    return transformation.key();
                }
            });
        }
        return this;
    }

    public void into(ImageView target) {
        mCreator.into(target);
    }

    public void into(ImageView target, Callback callback) {
        mCreator.into(target, wrap(callback));
    }

    public void fetch(Callback callback) {
        mCreator.fetch(wrap(callback));
    }

    private static com.squareup.picasso.Callback wrap(final Callback callback) {
        if (callback == null) {
            return null;
        }
        return new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError() {
                callback.onError();
            }
        };
    }
}
