/*
 * Main header that shows a logo and an action image and forwards each tap to one listener. The
 * listener is read when the tap happens, so taps are dropped while it is null. After construction,
 * callers can swap either image and reposition the logo with margins.
 */
package com.dorlebex.ui.infrastructure.headers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlebex.R;

public class DorlebexHeaderView extends LinearLayout {

	private Context _context;

	private ImageView _logoImageView;
	private ImageView _actionImageView;

	/**
	 * Shared by both click handlers; it stays null until the setter is called.
	 */
	private IOnHeaderButtonClickListener _onHeaderButtonClickListener;

	public void setOnHeaderButtonClickListener(IOnHeaderButtonClickListener onHeaderButtonClickListener)
	{
		_onHeaderButtonClickListener =onHeaderButtonClickListener;
	}

	public DorlebexHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.dorlebex_header, this);

		_logoImageView  = (ImageView) v.findViewById(R.id.header_page_logo_image_view);
		_logoImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(_onHeaderButtonClickListener!=null)
				{
					_onHeaderButtonClickListener.onIconClick();
				}
			}
		});

		_actionImageView = (ImageView) v.findViewById(R.id.header_page_action_image_view);
		_actionImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(_onHeaderButtonClickListener!=null)
				{
					_onHeaderButtonClickListener.onActionButtonClick();
				}
			}
		});
	}

	/**
	 * The drawable is set directly; passing null clears the logo image.
	 */
	public void setLogo(Drawable  logo)
	{
		_logoImageView.setImageDrawable(logo);
	}

	public void setActionImage(Drawable avtionImage)
	{
		_actionImageView.setImageDrawable(avtionImage);
	}

	/**
	 * Replaces the logo's layout params with fresh wrap-content RelativeLayout params, so any
	 * sizing or alignment rules from the inflated layout are dropped, not merged. Margins are in
	 * pixels. Example: (0, 10, 0, 10) gives 10 pixels above and below and none at the sides.
	 */
	public void setIconImageMargin(int iconLeftMargin, int iconTopMargin, int iconRightMargin, int iconBottomMargin) {
		if(_logoImageView!=null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			lp.setMargins(iconLeftMargin, iconTopMargin, iconRightMargin, iconBottomMargin);

			_logoImageView.setLayoutParams(lp);
		}
	}
}
