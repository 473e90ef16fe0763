/*
 * Applies one of two bundled fonts to a TextView, chosen by an integer XML attribute; the
 * constructors that take attributes read that attribute first and then apply the font.
 */
package com.dorlebex.ui.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.FontManagerUtil;

public class DosisTextView extends TextView {

	private static enum LOCAL_TYPE_FACE {
		MEDIUM, BOLD, NONE
	}

	private LOCAL_TYPE_FACE type_FACE = LOCAL_TYPE_FACE.NONE;

	/**
	 * Created from code, this constructor reads no attributes, so the type stays NONE and the
	 * default typeface is kept.
	 */
	public DosisTextView(Context context) {
		super(context);
	}

	public DosisTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAttributes(attrs);
		initView();
	}

	public DosisTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getAttributes(attrs);
		initView();
	}

	private void initView() {
		if (isInEditMode())
			return;

		switch (type_FACE) {
		case BOLD:
			setTypeface(FontManagerUtil.getFont(getContext(),
					FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
			break;
		case MEDIUM:
			setTypeface(FontManagerUtil.getFont(getContext(),
					FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue()));
			break;
		default:
			break;
		}

	}

	public void getAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.DosisTexView);

			if (a != null) {
				int typeFace = a.getInt(R.styleable.DosisTexView_dosisTypeFace,
						0);
				// The attribute's integer is used as an index in enum order: 0 gives MEDIUM, 1
				// BOLD, 2 NONE. A missing attribute defaults to 0, so views inflated from XML get
				// the medium font.
				type_FACE = LOCAL_TYPE_FACE.values()[typeFace];
				a.recycle();
			}

		}
	}

}
