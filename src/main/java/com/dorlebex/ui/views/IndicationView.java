/*
 * Shows a short-lived indication made of an image and a line of text. The constructor inflates a
 * layout into this LinearLayout and keeps its image and text views, and the setters fill them.
 * showIndicationView swaps the image, makes the view visible and runs a combined fade that ends by
 * hiding it again. The text is not touched by showIndicationView, so it keeps whatever
 * setIndicationText last set.
 */
package com.dorlebex.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;

public class IndicationView extends LinearLayout {
    private static final int FADE_IN_DURATION = 1500;
    private static final int FADE_OUT_DURATION = 1000;
    /**
     * Delay from the start of the set before the fade out begins: with a 1500 ms fade in, the view
     * stays fully opaque from 1500 to 1800 ms, and the fade out finishes at 1800 + 1000 = 2800 ms.
     */
    private static final int START_OFFSET_DURATION = 1800;
    private TextView _indicationTextView;
    private ImageView _indicationImageView;
    private Context _context;

    /**
     * Custom view for displaying an indication image and text.
     */
    public IndicationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as the root attaches the layout's children to this view, so the
        // lookups below search this view.
        View view = inflater
                .inflate(R.layout.indication_view_layout, this);

        _indicationImageView = (ImageView) view
                .findViewById(R.id.indication_view_image_view);

        _indicationTextView = (TextView) view
                .findViewById(R.id.indication_view_text_view);
    }

    /**
     * Sets the indication image.
     *
     * @param indicationImage
     * 			New indication image.
     */
    public void setIndicationImage(Drawable indicationImage) {
        _indicationImageView.setImageDrawable(indicationImage);
    }

    /**
     * Sets the indication text to the IndicationTextView.
     *
     * @param indicationText
     * 			New indication text.
     */
    public void setIndicationText(String indicationText) {
        _indicationTextView.setText(indicationText);
    }

    /**
     * Shows the indication view with a fade in and a delayed fade out, then hides it.
     *
     * @param indicationIcon
     * 			Indication image to show.
     */
    public void showIndicationView(Drawable indicationIcon) {
        setIndicationImage(indicationIcon);

        // Create a fading in animation
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(FADE_IN_DURATION);

        // Create a fading out animation with offset
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(START_OFFSET_DURATION);
        fadeOut.setDuration(FADE_OUT_DURATION);

        // Create an animation set and add both animations to it
        AnimationSet animation = new AnimationSet(false);
        // The set was built with false, so each child keeps its own interpolator. When the set
        // ends the view is made INVISIBLE, because the alpha change is not kept after the
        // animation and the view would otherwise show again at full opacity.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Ignore
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Ignore
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(INVISIBLE);
            }
        });

        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);

        // Make the indication view visible
        setVisibility(View.VISIBLE);

        // Start the animation
        startAnimation(animation);
    }
}
