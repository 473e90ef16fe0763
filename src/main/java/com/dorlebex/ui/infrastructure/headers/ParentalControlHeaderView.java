/*
 * Parental control header with a logo, an action image and a back text, each forwarding taps to a
 * distinct method of one listener. Like the main header, it lets callers replace the logo and
 * action images and reset the logo margins. The listener is read when the tap happens, so it can
 * be set after construction. While it is null, taps do nothing.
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
import android.widget.TextView;

import com.dorlebex.R;

public class ParentalControlHeaderView extends LinearLayout {

	private Context _context;

	private ImageView _logoImageView;
	private ImageView _actionImageView;
	private TextView _logoTextView;

	private IOnParentalControlHeaderButtonsClickListener _onParentalControlHeaderButtonsClickListener;

	public void setOnParentalControlHeaderButtonsClickListener(IOnParentalControlHeaderButtonsClickListener onParentalControlHeaderButtonsClickListener)
	{
		_onParentalControlHeaderButtonsClickListener =onParentalControlHeaderButtonsClickListener;
	}

	public ParentalControlHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.parental_control_header, this);

		_logoImageView  = (ImageView) v.findViewById(R.id.parental_control_header_logo_image_view);
		_logoImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(_onParentalControlHeaderButtonsClickListener !=null)
				{
					_onParentalControlHeaderButtonsClickListener.onIconClick();
				}
			}
		});

		_actionImageView = (ImageView) v.findViewById(R.id.parental_control_header_page_action_image_view);
		_actionImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(_onParentalControlHeaderButtonsClickListener !=null)
				{
					_onParentalControlHeaderButtonsClickListener.onActionButtonClick();
				}
			}
		});

		// Taps on this text go to onActionTextClick rather than onActionButtonClick, so the
		// listener can tell the text and the image apart.
		_logoTextView = (TextView)v.findViewById(R.id.parental_control_header_back_text_view);
		_logoTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(_onParentalControlHeaderButtonsClickListener !=null)
				{
					_onParentalControlHeaderButtonsClickListener.onActionTextClick();
				}
			}
		});
	}

	/**
	 * Passing null clears the logo image.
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
	 * Builds new wrap-content RelativeLayout params on each call, so repeated calls do not add up:
	 * the last margins win, and any rules from the layout file are lost. Values are pixels; for
	 * example, (16, 0, 0, 0) adds 16 pixels of space on the logo's left.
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
