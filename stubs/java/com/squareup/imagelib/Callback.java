/*
 * Stand-in for com.squareup.imagelib.Callback (handed on to the served Picasso 2.5.2 callback).
 */
package com.squareup.imagelib;

public interface Callback {
    void onSuccess();

    void onError();
}
