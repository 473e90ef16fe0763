/*
 * An auto-fitting text view whose typeface comes from a styleable XML attribute. The
 * attribute-taking constructors first read that attribute into type_FACE and then call initView to
 * apply the matching font, so reading must come before applying. The context-only constructor does
 * neither step and keeps the inherited typeface.
 */
package com.dorlebex.ui.custom_views.wallpaper_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dorlebex.R;
import com.dorlebex.lib.auto_fit_text_view.AutofitTextView;
import com.dorlebex.lib.util.FontManagerUtil;

public class AutoFitDosisTextView extends AutofitTextView {

    //attributes
    private enum LOCAL_TYPE_FACE {
        MEDIUM,
        BOLD,
        NONE
    }

    /**
     * NONE is the default, and initView leaves it untouched, so a view built without attributes
     * keeps its inherited font.
     */
    private LOCAL_TYPE_FACE type_FACE = LOCAL_TYPE_FACE.NONE;


    public AutoFitDosisTextView(Context context) {
        super(context);
    }

    public AutoFitDosisTextView(Context context, AttributeSet attributes) {
        super(context, attributes);
        getAttributes(attributes);
        initView();
    }


    public AutoFitDosisTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttributes(attrs);
        initView();
    }


    private void initView() {
        // Fonts are not loaded in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode()) {

            switch (type_FACE) {
                case MEDIUM:
                    setTypeface(FontManagerUtil.getFont(getContext(), FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue()));
                    break;
                case BOLD:
                    setTypeface(FontManagerUtil.getFont(getContext(), FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
                    break;
            }
        }
    }


    public void getAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.DosisTexView);
            if (typedArray != null) {
                // If an attribute set exists but lacks dosisTypeFace, the default 0 selects
                // MEDIUM, not NONE.
                int face = typedArray.getInt(R.styleable.DosisTexView_dosisTypeFace, 0);
                // The integer is used as an ordinal (0 MEDIUM, 1 BOLD, 2 NONE), so the XML values
                // must match the enum's declaration order.
                this.type_FACE = LOCAL_TYPE_FACE.values()[face];
                // Recycled once the value has been read, since the array is not used again.
                typedArray.recycle();
            }
        }

    }
}
