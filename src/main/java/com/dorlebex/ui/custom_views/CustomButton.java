/*
 * Button that sets its typeface once when built and swaps its background drawable and text colour
 * through setIsEnabled, keeping its own enabled flag that getIsEnabled reports back.
 */
package com.dorlebex.ui.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorlebex.R;
import com.dorlebex.lib.util.FontManagerUtil;

/**
 * A custom view for a button, which is used for the 'lemon' button.
 * This button's font is 'DOSIS_BOLD' and can only be enabled/disabled 
 * using setIsEnabled() method.
 *  
 */
public class CustomButton extends Button {
	// ------------------------------------------------------------------- 
    // Members
    // ------------------------------------------------------------------- 
	private Context mContext;
	/**
	 * Set only by setIsEnabled, so it stays false until that method is called, whatever the
	 * button's standard enabled state is.
	 */
	private boolean mIsEnable;

	// ------------------------------------------------------------------- 
    // Ctor
    // ------------------------------------------------------------------- 
	public CustomButton(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		// isInEditMode is true in the layout editor, where the font lookup is skipped and the
		// default typeface stays.
		if(!isInEditMode()){
			Typeface tf = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
			this.setTypeface(tf);
		}
	}

	// ------------------------------------------------------------------- 
    // Public methods
    // ------------------------------------------------------------------- 
	public void setIsEnabled(boolean enabled) {
		mIsEnable = enabled;
		// The flag picks both resources: true gives the lemon selector and enabled text colour,
		// false gives the disabled drawable and colour.
		this.setBackgroundResource((mIsEnable) ? R.drawable.lemon_button_selector : R.drawable.lemon_button_disabled);
		this.setTextColor(mIsEnable ? mContext.getResources().getColor(R.color.LemonButtonTextEnabled) : mContext.getResources().getColor(R.color.LemonButtonTextDisabled));
	}

	public boolean getIsEnabled() {
		return mIsEnable;
	}
}
