/*
 * Edit text that sets the Dosis medium typeface from FontManagerUtil when it is created.
 */
package com.dorlebex.ui.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dorlebex.lib.util.FontManagerUtil;

/**
 * Edit text of the app's forms, written in the app's Dosis font.
 */
public class DorlebexEditText extends EditText
{
	public DorlebexEditText(Context context)
	{
		super(context);
		initFont(context);
	}

	public DorlebexEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initFont(context);
	}

	public DorlebexEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initFont(context);
	}

	private void initFont(Context context)
	{
		// The layout editor preview skips font loading and keeps the default typeface.
		if (isInEditMode())
		{
			return;
		}
		Typeface font = FontManagerUtil.getFont(context, FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue());
		// When no font is returned, the field keeps its default typeface rather than receiving
		// null.
		if (font != null)
		{
			setTypeface(font);
		}
	}
}
