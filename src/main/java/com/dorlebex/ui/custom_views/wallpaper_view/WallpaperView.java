/*
 * A full-size layout with one Fresco image layer that shows a wallpaper and reports a color taken
 * from it. Construction picks a default drawable from an optional string resource, then adds the
 * image layer already showing that default. loadWallpaper resolves a key to a cached background
 * file, a direct file path or the default. It then either reuses a color saved in shared
 * preferences for that key, or extracts a vibrant color with Palette during Fresco postprocessing,
 * saves it, and passes it to the listener.
 */
package com.dorlebex.ui.custom_views.wallpaper_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dorlebex.R;
import com.dorlebex.lib.shared_preferences.GeneralSharedPreferences;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.lib.util.GeneralUtils;

import java.io.File;

public class WallpaperView extends RelativeLayout {

    private final String TAG = WallpaperView.class.getSimpleName();

    //layers
    private SimpleDraweeView mLayerFrontImageView;

    //const
    private final String WALLPAPER_PATH = "BG_%s.jpg";
    /**
     * Set once in the constructor and read by initLayers and createKidWallpaperUri.
     */
    private final int DEFAULT_WALLPAPER;


    public WallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned before initView because initLayers immediately shows this drawable.
        DEFAULT_WALLPAPER = getDefaultWallpaper();
        initView();
    }

    ////////////////////////////////////////
    //private methods
    ////////////////////////////////////////

    private void initView() {
        initLayers();


    }


    private int getDefaultWallpaper() {
        int RES = 0;

        String appReffralString = "";
        try {
            // getIdentifier returns 0 when the package has no string resource with that name, so
            // the lookup is optional. Any failure leaves the string empty, which selects the
            // regular default.
            RES = getContext().getResources().getIdentifier("PROPERTY_APPLICATION_REFFERAL", "string", getContext().getPackageName());
            if (RES != 0) {
                appReffralString = getContext().getString(RES);
            }
        } catch (Exception e) {
        }

        // Only this exact value selects the alternate portrait drawable; every other value,
        // including empty, gets the regular one.
        if (appReffralString.equals("ANDROID_V4_TABLET_EXPRESS_PRO")) {
            return R.drawable.default_app_background_portrait_dragon;
        } else {
            return R.drawable.default_app_background_portrait;
        }
    }


    private void initLayers() {

        //init front layer
        mLayerFrontImageView = new SimpleDraweeView(getContext());
        // With no fade, switching from the default image to a loaded wallpaper is immediate.
        mLayerFrontImageView.getHierarchy().setFadeDuration(0);
        // CENTER_CROP fills the whole view and crops any overflow rather than leaving empty bands.
        mLayerFrontImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mLayerFrontImageView, params);


        //set default wallpaper
        mLayerFrontImageView.setImageURI(GeneralUtils.prepareCorrectUri(DEFAULT_WALLPAPER));
    }


    ////////////////////////////////////////
    //Public methods
    ////////////////////////////////////////

    public void loadWallpaper(final String wallpaperKey, final boolean isDefaultWallpaper, final WallpaperLoadListener wallpaperLoadListener) {
        // A null key does nothing, and the listener is never called.
        if (wallpaperKey != null) {
            int cachedValue = GeneralSharedPreferences.getPostProcessedWallapaperColor(getContext(), wallpaperKey);
            // A stored 0 means no saved color. A non-zero value shows the image directly and calls
            // the listener synchronously, with no palette work.
            if (cachedValue != 0) {
                mLayerFrontImageView.setImageURI(createKidWallpaperUri(wallpaperKey, isDefaultWallpaper));
                wallpaperLoadListener.onLoadFinished(cachedValue);
            } else {

                // Runs on the decoded bitmap before display. The palette is generated
                // asynchronously from Bitmap.createBitmap of that bitmap. A null or recycled
                // bitmap, or any exception, means no color is saved and the listener is not
                // called.
                BasePostprocessor redMeshPostprocessor = new BasePostprocessor() {
                    @Override
                    public void process(Bitmap bitmap) {

                        try {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                Palette.from(Bitmap.createBitmap(bitmap))
                                        .generate(new Palette.PaletteAsyncListener() {
                                            @Override
                                            public void onGenerated(Palette palette) {

                                                // The fixed color is used when the palette has no
                                                // vibrant swatch. Saving it under the key sends the
                                                // next load of the same key down the cached branch.
                                                int vibrantColor = palette.getVibrantColor(Color.parseColor("#0f7689"));
                                                GeneralSharedPreferences.savePostProcessedWallapaperColor(getContext(), wallpaperKey, vibrantColor);
                                                wallpaperLoadListener.onLoadFinished(vibrantColor);
                                            }
                                        });
                            }
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public String getName() {
                        return "redMeshPostprocessor";
                    }
                };

                Uri wallpaperUri = createKidWallpaperUri(wallpaperKey, isDefaultWallpaper);
                // If no file matches and this is not the default wallpaper, nothing is loaded and
                // the listener is never called.
                if (wallpaperUri == null) {
                    return;
                }
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(wallpaperUri)
                        .setPostprocessor(redMeshPostprocessor)
                        .build();
                // setOldController lets Fresco reuse the view's current controller where possible
                // instead of starting from scratch.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(wallpaperUri)
                        .setImageRequest(request)
                        .setOldController(mLayerFrontImageView.getController())
                        .build();
                // The request, including the postprocessor, runs once the controller is attached
                // to the view.
                mLayerFrontImageView.setController(controller);
            }
        }
    }


    /*
     * Wallpaper can be a cached background file or a local file path
     * */
    private Uri createKidWallpaperUri(String wallpaperPathKey, boolean isDefaultWallpaper) {
        Uri RES = null;
        // The cached file name is BG_ followed by the SHA1 of the key, e.g. BG_<hash>.jpg inside
        // the backgrounds folder.
        String wallpaperName = String.format(WALLPAPER_PATH, EncoderUtils.SHA1(wallpaperPathKey));
        File file = new File(DeviceUtils.getBackgroundsFolderLocationPath(), wallpaperName);
        if (file.exists()) {
            RES = Uri.fromFile(file);
        } else {
            // Otherwise the key itself is tried as a direct file path.
            File wallpaperFile = new File(wallpaperPathKey);
            if (wallpaperFile.exists()) {
                RES = Uri.fromFile(wallpaperFile);
            }
        }

        //if no defined wallpaper path is found we load the default wallpaper
        if (RES == null && isDefaultWallpaper) {
            // The default is used only when the caller marks this as the default wallpaper;
            // otherwise null is returned and loadWallpaper stops.
            RES = GeneralUtils.prepareCorrectUri(DEFAULT_WALLPAPER);
        }

        return RES;
    }

    /////////////////////////////////////////
    //interface
    /////////////////////////////////////////

    public interface WallpaperLoadListener {
        /**
         * Receives either the cached color or a freshly extracted one. The fresh one arrives from
         * Palette's asynchronous callback, not from loadWallpaper itself.
         */
        void onLoadFinished(int requiredColor);
    }
}
