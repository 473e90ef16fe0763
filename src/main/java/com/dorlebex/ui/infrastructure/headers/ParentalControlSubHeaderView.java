/*
 * Sub-header for the parental area that shows a kid's avatar, a name caption and an action image.
 * Taps on the avatar container and on the action image go to one listener read when the tap
 * happens; with none set, taps are ignored. setAvatar and setKidName only update views and never
 * call the listener.
 */
package com.dorlebex.ui.infrastructure.headers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;

public class ParentalControlSubHeaderView extends LinearLayout {

	private Context _context;

	private ImageView _avatarImageView;
	private ImageView _actionImageView;
	private TextView _nameTextView;

	private IOnParentalControlSubHeaderButtonsClickListener _onParentalControlSubHeaderButtonsClickListener;

	public void setOnParentalControlSubHeaderButtonsClickListener(IOnParentalControlSubHeaderButtonsClickListener onParentalControlSubHeaderButtonsClickListener) {
		_onParentalControlSubHeaderButtonsClickListener = onParentalControlSubHeaderButtonsClickListener;
	}

	public ParentalControlSubHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.parental_control_sub_header, this);

		_avatarImageView = (ImageView) v.findViewById(R.id.parental_control_sub_header_avatar);
		// The handler sits on the container, not on the avatar image, so a tap anywhere in the
		// container counts.
		v.findViewById(R.id.parental_control_sub_header_avatar_container).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						if (_onParentalControlSubHeaderButtonsClickListener != null) {
							_onParentalControlSubHeaderButtonsClickListener.onAvatarButtonClick();
						}
					}
				});

		_actionImageView = (ImageView) v.findViewById(R.id.parental_control_sub_header_home_image_view);
		_actionImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (_onParentalControlSubHeaderButtonsClickListener != null) {
					_onParentalControlSubHeaderButtonsClickListener.onActionButtonClick();
				}
			}
		});

		// Found from this view; since inflate attached the layout here, this is the same lookup as
		// on v.
		_nameTextView = (TextView) findViewById(R.id.parental_control_sub_header_home_text_view);

	}

	public void setAvatar(Drawable avatar) {
		_avatarImageView.setImageDrawable(avatar);
	}

	public void setKidName(String kidname) {
		// Null or empty names leave the current text unchanged. Otherwise the name is substituted
		// into the apps format string from resources, so that string's placeholder decides where
		// the name appears.
		if(kidname!=null && kidname.length() > 0)
			_nameTextView.setText(String.format(getResources().getString(R.string.apps),kidname));
	}
}
