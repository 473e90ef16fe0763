package com.dorlebex.ui.dialogs.edit_avatar_dialog.scaleable_view.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface for image decoding classes.
 */
public interface ImageDecoder {

    /**
     * Decode an image. Return the decoded bitmap.
     * @param context context used for decoding.
     * @param uri URI pointing to the image.
     * @return decoded image.
     * @throws Exception if decoding should fail.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
