/*
 * Shows an X drawable in an ImageView, stretched either to a given size or to a default square
 * sized from the screen. The color constructors set mColor before the drawable is built. The
 * AttributeSet constructors keep the white default.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.ui_views.custom_drawables.XViewDrawable;

public class CloseButtonView extends RelativeLayout {

    private int mColor = Color.parseColor("#ffffff");

    public CloseButtonView(Context context,int courentColor) {
        super(context);
        mColor = courentColor;
        initView(context,-1,-1);
    }

    public CloseButtonView(Context context, int width,int height, int courentColor) {
        super(context);
        mColor = courentColor;
        initView(context,width,height);
    }

    public CloseButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,-1,-1);
    }

    public CloseButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,-1,-1);
    }

    private void initView(Context context,int width,int height){

        // If either side is -1, both are replaced. For example, a 1080x1920 screen gives 1080 *
        // 0.058 = 62.64, which is truncated to 62 px.
        if(width == -1 || height == -1) {

            Point sceenSize = SdkDeviceUtils.getScreenSize(context);
            int minValue =  Math.min(sceenSize.x, sceenSize.y);
            width = (int) (minValue * 0.058);
            height = width;
        }

        XViewDrawable drawable = new XViewDrawable(getContext(),mColor);

        ImageView xImageView = new ImageView(getContext());
        // FIT_XY stretches the drawable to the layout size even when width and height differ.
        xImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        xImageView.setImageDrawable(drawable);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        addView(xImageView, params);
    }

}
