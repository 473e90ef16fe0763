/*
 * Video header with left arrow, right arrow, favorite and action image buttons, each forwarding
 * its tap to a matching method of one listener. It mirrors the browser header but has no address
 * text. The listener field is read when a tap happens, so it may be set, replaced or cleared at
 * any point after construction. While it is null, taps do nothing.
 */
package com.dorlebex.ui.infrastructure.headers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlebex.R;

public class VideoBrowserHeaderView extends LinearLayout {

	private Context _context;

	private ImageView _arrowLeftImageView;
	private ImageView _arrowRightImageView;
	private ImageView _addToFavoritesImageView;
	private ImageView _actionImageView;


	/**
	 * One receiver for all four buttons; it stays null until the setter is called.
	 */
	private IOnVideoHeaderButtonsClickListener _onVideoHeaderButtonsClickListener;

	public void setOnVideoHeaderButtonsClickListener(IOnVideoHeaderButtonsClickListener onVideoHeaderButtonsClickListener) {
		_onVideoHeaderButtonsClickListener = onVideoHeaderButtonsClickListener;
	}

	public VideoBrowserHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a root given, inflate attaches the layout to this view and returns it, so lookups
		// on v search this header's own children.
		View v = li.inflate(R.layout.video_browser_header, this);


		_arrowLeftImageView = (ImageView) v.findViewById(R.id.video_header_arrow_left_image_view);
		_arrowLeftImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onVideoHeaderButtonsClickListener != null) {
					_onVideoHeaderButtonsClickListener.onLeftArrowButtonClick();
				}
			}
		});

		_arrowRightImageView = (ImageView) v.findViewById(R.id.video_header_arrow_right_image_view);
		_arrowRightImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onVideoHeaderButtonsClickListener != null) {
					_onVideoHeaderButtonsClickListener.onRightArrowButtonClick();
				}
			}
		});

		_addToFavoritesImageView = (ImageView) v.findViewById(R.id.video_header_add_to_favorites_image_view);
		_addToFavoritesImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onVideoHeaderButtonsClickListener != null) {
					_onVideoHeaderButtonsClickListener.onFavoritButtonClick();
				}
			}
		});

		// Found by id without a null check, so the layout must define all four ids or the
		// constructor throws at setOnClickListener.
		_actionImageView = (ImageView) v.findViewById(R.id.video_header_page_action_image_view);
		_actionImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onVideoHeaderButtonsClickListener != null) {
					_onVideoHeaderButtonsClickListener.onActionButtonClick();
				}
			}
		});
	}
}
