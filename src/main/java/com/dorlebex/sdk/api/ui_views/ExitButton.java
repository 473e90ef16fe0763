/*
 * Draws a button that shows either an X or a back arrow, sized from its image file when one exists
 * and otherwise from a default of 178×128 scaled units. The constructor stores its arguments and
 * then runs the init steps, where each step reads what the one before it set: the image choice,
 * then the size, then the paints, then the glyph rectangle derived from that size. onMeasure
 * reports that fixed size. When no image file exists, onDraw paints the button with white
 * rectangles and circles and a shadowed central disc, and draws the glyph on it in blue. A click
 * reports onClickStarted at once and onClickEnd only after the stand-up animation ends.
 */
package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;

import java.io.File;

/**
 * this class implement the x button and the back arrow button
 */
public class ExitButton extends ImageView {

    /**
     * This may be null; each callback is guarded by a null check.
     */
    private ExitButtonListener mExitButtonListener;
    /**
     * white and blue paints
     */
    private Paint mWhitePaint, mBluePaint;
    /**
     * the rect position and dimensions
     */
    private RectF mRectF;
    /**
     * the view dimensions
     */
    private int mWidth, mHeight;
    /**
     * the images files
     */
    private File mBackBtnImage, mCloseBtnImage;
    /**
     * the image file that should be used this can be the x button or the back button
     */
    private File mImageFile;
    /**
     * flag to specify to use the back button or not
     */
    private boolean mIsUseBackButton;
    /**
     * the animation id
     */
    private int mAnimationType;

    /**
     * @param context            context
     * @param backBtnImage       the back button image
     * @param closeBtnImage      the exit X button image
     * @param exitButtonListener the clicked listener
     * @param isUseBackButton    flag sign to use the back image button
     */
    public ExitButton(Context context, File backBtnImage, File closeBtnImage,
                      ExitButtonListener exitButtonListener, boolean isUseBackButton) {
        super(context);
        // The fields are set before initView because initImageFile and initRectF read
        // mIsUseBackButton and the file references.
        mExitButtonListener = exitButtonListener;
        mIsUseBackButton = isUseBackButton;
        mBackBtnImage = backBtnImage;
        mCloseBtnImage = closeBtnImage;
        setScaleType(ScaleType.FIT_XY);
        initView();
    }

    /**
     * init the rest of the view
     */
    private void initView() {
        // initImageFile sets mImageFile, initImageParameters reads it to set mWidth and mHeight,
        // and initRectF then scales its rectangle from those sizes.
        initImageFile();
        initImageParameters();
        initPaints();
        initRectF();
        initOnClickAnimation();
    }

    /**
     * init the click listener that plays the stand up animation
     */
    private void initOnClickAnimation() {
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (mExitButtonListener != null) {
                    mExitButtonListener.onClickStarted();
                }
                // onClickEnd fires only from the end of the stand-up animation, so it depends on
                // mAnimationType being 1, which initImageParameters sets.
                if (mAnimationType == 1) {
                    GenAnimator.playStandUpAnimation(v, new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(final Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(final Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            if (mExitButtonListener != null) {
                                mExitButtonListener.onClickEnd();
                            }

                        }

                        @Override
                        public void onAnimationCancel(final Animator animation) {

                        }
                    });
                }
            }
        });
    }

    /**
     * init the image files
     */
    private void initImageFile() {
        // false picks the close (X) image and true picks the back image. Either file may be null,
        // and DorlebexTopBar passes null for both.
        if (!mIsUseBackButton) {
            mImageFile = mCloseBtnImage;
        } else {
            mImageFile = mBackBtnImage;
        }

    }

    /**
     * load the image into the view
     */
    private void loadImage() {
        if (mImageFile.exists()) {
            // The load only runs while the view has no drawable, so repeated onDraw calls do not
            // request the image again after it has been set.
            if (getDrawable() == null) {
                if (mImageFile != null) {
                    PicassoOk.getPicasso(getContext()).load(mImageFile).into(this);
                }
            }
        }
    }

    /**
     * init the image parameter from the image files
     */
    private void initImageParameters() {
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        // These defaults apply when there is no image file; with a scale of 1.0 the view is
        // 178×128 px.
        mWidth = (int) (scaleFactor * 178);
        mHeight = (int) (scaleFactor * 128);
        mAnimationType = 1;
        if (mImageFile != null) {
            if (mImageFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding bounds only gives the image's pixel size without loading the bitmap,
                // and that size is then multiplied by the scale factor.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mImageFile.getAbsolutePath(), options);
                mWidth = options.outWidth;
                mHeight = options.outHeight;
                mWidth *= scaleFactor;
                mHeight *= scaleFactor;
            }
        }
    }

    /**
     * init the paints
     */
    private void initPaints() {
        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mWhitePaint.setColor(Color.parseColor("#ffffff"));
        mBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBluePaint.setColor(Color.parseColor("#04a0e1"));
        // software layer so the shadow layer is drawn
        setLayerType(View.LAYER_TYPE_SOFTWARE, mWhitePaint);
    }

    /**
     * init the rect used to draw the x or the back arrow
     */
    private void initRectF() {
        // The X bar is a fixed fraction of the view. At 178×128 this gives left 65, top 56, right
        // 124 and bottom 72, so a 59×16 bar that is later rotated about its center.
        float left = (float) (mWidth * (3.25d / 8.9d));
        float top = (float) (mHeight * (3.5d / 8.0d));
        float right = (float) (mWidth * (6.2d / 8.9d));
        float bottom = (float) (mHeight * (4.5d / 8d));
        if (mIsUseBackButton) {
            // The arrow stroke is narrower. At 178×128 it spans left 73, top 59, right 114 and
            // bottom 69.
            left = (float) (mWidth * (3.65d / 8.9d));
            top = (float) (mHeight * (0.59d / 1.28d));
            right = (float) (mWidth * (5.7d / 8.9d));
            bottom = (float) (mHeight * (0.69d / 1.28d));
        }
        mRectF = new RectF(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The measure specs are ignored: the view always reports the size chosen in
        // initImageParameters, whatever the parent offers.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // An existing image file is drawn by the ImageView itself through loadImage; the vector
        // drawing below is used only when there is no file.
        if ((mImageFile != null) && mImageFile.exists()) {
            loadImage();
        } else {
            // The white backdrop is laid out on a grid 8.9 units wide and 8 units high, built from
            // thin posts, overlapping circles and a bottom rectangle.
            canvas.drawRect((float) (mWidth * (1.65d / 8.9d)), (float) (mHeight * (0 / 8d)),
                    (float) (mWidth * (1.75d / 8.9d)), (float) (mHeight * (3.0625d / 8d)),
                    mWhitePaint);

            canvas.drawRect((float) (mWidth * (8.1d / 8.9d)), (float) (mHeight * (0 / 8d)),
                    (float) (mWidth * (8.2d / 8.9d)), (float) (mHeight * (5.125d / 8d)),
                    mWhitePaint);

            canvas.drawCircle((float) (mWidth * (2.1d / 8.9d)), (float) (mHeight * (5.375d / 8.0d)),
                    (float) (mHeight * (2.625d / 8.0d)),
                    mWhitePaint);

            canvas.drawCircle((float) (mWidth * (7.6d / 8.9d)), (float) (mHeight * (6.375d / 8.0d)),
                    (float) (mHeight * (1.625d / 8.0d)),
                    mWhitePaint);

            canvas.drawCircle(mWidth * 0.56971914F, (float) (mHeight * (4.165d / 8d)),
                    (float) (mHeight * (3.0875d / 8.0d)),
                    mWhitePaint);

            canvas.drawRect((float) (mWidth * (2.1d / 8.9d)), (float) (mHeight * (6.3125d / 8.0d)),
                    (float) (mWidth
                            * (7.65d / 8.9d)), (float) (mHeight * (8.0d / 8.0d)), mWhitePaint);

            // The gray shadow is applied only to the central rotated disc and is cleared right
            // after drawing, so later white and blue shapes have no shadow.
            mWhitePaint.setShadowLayer(2, 0, 3, Color.parseColor("#7c7c7c"));
            float cx;
            float cy;
            float radius;
            radius = (float) (mHeight * (2.625d / 8.0d));
            cx = (float) (mWidth * (4.65d / 8.9d));
            cy = (float) (mHeight * (4d / 8.0d));
            // Saving and restoring to the returned count limits each rotation to one shape, so the
            // rotations do not add up.
            int save = canvas.save();
            canvas.rotate(45, cx, cy);
            canvas.drawCircle(cx, cy, radius, mWhitePaint);
            mWhitePaint.setShadowLayer(0, 0, 0, 0);
            canvas.restoreToCount(save);

            // The X is the same rounded bar drawn twice, rotated +45 and −45 degrees about a
            // shared pivot near the bar's center.
            if (!mIsUseBackButton) {

                radius = (float) (mWidth * (0.35d / 8.9d));
                float w = (float) (mWidth * (4.726d / 8.9d));
                float h = (float) (mHeight * (0.6402d / 1.28d));
                save = canvas.save();
                canvas.rotate(45, w, h);
                canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);
                canvas.restoreToCount(save);

                save = canvas.save();
                canvas.rotate(-45, w, h);
                canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);
                canvas.restoreToCount(save);
            } else {
                // The arrow is the same bar rotated +30 and −30 degrees about a pivot at its left
                // end, so the two strokes form a left-pointing chevron.
                radius = (float) (mWidth * (0.25d / 8.9d));
                float w = (float) (mWidth * (3.65d / 8.9d));
                float h = (float) (mHeight * (0.64d / 1.28d));
                save = canvas.save();
                canvas.rotate(30, w, h);
                canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);
                canvas.restoreToCount(save);

                save = canvas.save();
                canvas.rotate(-30, w, h);
                canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);
                canvas.restoreToCount(save);
                // A small dot at the pivot fills the joint where the two arrow strokes meet.
                canvas.drawCircle((float) (mWidth * (3.8d / 8.9d)), (float) (mHeight * (0.64d / 1.28d)),
                        (float) (mHeight * (0.05d / 1.28d)), mBluePaint);
            }
        }
    }

    /**
     * the clicked listener interface
     */
    public interface ExitButtonListener {

        /**
         * Called on click before any animation plays.
         */
        void onClickStarted();

        /**
         * Called only when the click animation ends.
         */
        void onClickEnd();
    }

}
