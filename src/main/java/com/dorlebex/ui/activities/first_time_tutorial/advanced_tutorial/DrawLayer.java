package com.dorlebex.ui.activities.first_time_tutorial.advanced_tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorlebex.R;
import com.dorlebex.lib.util.ScreenUtils;

public class DrawLayer extends ImageView {

    /**
     * This is the alpha of the dark overlay, 170 of 255 (about 67% opaque).
     */
    private static final int BLACK_SCREEN_ALPHA_VALUE = 170;
    private Paint mDrawPaint,mEmptyAreaPaint;
    private Bitmap spotLightMask;
    private float mScaleVal = 1f;
    private int mXloc = 0,mYloc = 0,mMaskWidth = 0,mMaskHeight = 0;
    private boolean mDrawSpotLight = false;

    public DrawLayer(Context context) {
        super(context);
        init();
    }

    public DrawLayer(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public DrawLayer(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //initialize the paint variables
        mDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDrawPaint.setColor(Color.BLACK);
        mDrawPaint.setAlpha(BLACK_SCREEN_ALPHA_VALUE);
        mDrawPaint.setDither(true);

        // The mask is decoded once per view. convertToAlphaMask also sets mMaskWidth and
        // mMaskHeight, which drawSpotLiteOnItem divides by.
        spotLightMask = convertToAlphaMask(BitmapFactory.decodeResource(getResources(), R.drawable.spot_mask));

        //initialize the paint that cuts the spot light out of the dark background
        mEmptyAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT erases the dark overlay wherever the mask is opaque, which cuts the spotlight
        // hole.
        mEmptyAreaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole layer is redrawn from a cleared canvas on every pass.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//Clear the entire canvas
        canvas.drawPaint(mDrawPaint); //Draw background on canvas

        if (mDrawSpotLight) {

            // save and restore keep the translate and scale from affecting later drawing.
            canvas.save();
            canvas.translate(mXloc, mYloc);
            canvas.scale(mScaleVal, mScaleVal);
            canvas.drawBitmap(spotLightMask, 0, 0, mEmptyAreaPaint);
            canvas.restore();
        }
    }

    private Bitmap convertToAlphaMask(Bitmap src) {
        mMaskWidth = src.getWidth();
        mMaskHeight = src.getHeight();
        // ALPHA_8 keeps only the source's alpha channel, which is all DST_OUT uses.
        Bitmap emptyAreaBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(emptyAreaBitmap);
        c.drawBitmap(src, 0, 0, null);
        return emptyAreaBitmap;
    }

    public void drawSpotLiteOnItem(int itemWidth,int itemHeight, int itemXLoc, int itemYLoc) {

        int higherSide;
        //Check which is larger for the size of the spot light to be bigger than desktop item size taken
        if (itemWidth > itemHeight) {
            higherSide = itemWidth;
        }
        else {
            higherSide = itemHeight;
        }

        //Calcualte the necassary scale of the spot light to be bigger as the taken desktop item size taken
        mScaleVal = (higherSide / (float)mMaskWidth) * 1.3f;
        int newWidth = (int) (mScaleVal * mMaskWidth);
        //Calculate the center it by (appLocation - (desiredShadowSize / 2)) + (appDimension / 2)
        mXloc = (itemXLoc) + (itemWidth / 2) - (newWidth / 2);
        mYloc = (itemYLoc) + (itemHeight / 2) - (newWidth / 2) - (ScreenUtils.getStatusBarHeight(getContext()) / 2);

        mDrawSpotLight = true;
        // postInvalidate can be called from any thread.
        postInvalidate();
    }
}
