/*
 * A browser toolbar strip that inflates its layout into itself and wires the left arrow, right
 * arrow, favorite and action image buttons to one listener. It also shows a page address. Each
 * click handler reads the listener field when the tap happens, so the listener can be set,
 * replaced or cleared with null at any point after construction. While it is null, clicks do
 * nothing. setWebAddress only updates the text view and never calls the listener.
 */
package com.dorlebex.ui.infrastructure.headers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;

public class BrowserHeaderView extends LinearLayout {

	private Context _context;

	private ImageView _arrowLeftImageView;
	private ImageView _arrowRightImageView;
	private ImageView _addToFavoritesImageView;
	private ImageView _actionImageView;
	private TextView _webAddressUrlTextView;

	/**
	 * Single receiver for all four buttons; null means clicks are ignored.
	 */
	private IOnBrowserHeaderButtonsClickListener _onBrowserHeaderButtonsClickListener;

	public void setOnBrowserHeaderButtonsClickListener(IOnBrowserHeaderButtonsClickListener onBrowserHeaderButtonsClickListener) {
		_onBrowserHeaderButtonsClickListener = onBrowserHeaderButtonsClickListener;
	}

	public BrowserHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a parent given, inflate attaches the layout to this view and returns this view, so
		// v and this resolve the same ids.
		View v = li.inflate(R.layout.browser_header, this);


		_arrowLeftImageView = (ImageView) v.findViewById(R.id.browser_header_arrow_left_image_view);
		_arrowLeftImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onBrowserHeaderButtonsClickListener != null) {
					_onBrowserHeaderButtonsClickListener.onLeftArrowButtonClick();
				}
			}
		});

		_arrowRightImageView = (ImageView) v.findViewById(R.id.browser_header_arrow_right_image_view);
		_arrowRightImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onBrowserHeaderButtonsClickListener != null) {
					_onBrowserHeaderButtonsClickListener.onRightArrowButtonClick();
				}
			}
		});

		_addToFavoritesImageView = (ImageView) v.findViewById(R.id.browser_header_add_to_favorites_image_view);
		_addToFavoritesImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onBrowserHeaderButtonsClickListener != null) {
					_onBrowserHeaderButtonsClickListener.onFavoritButtonClick();
				}
			}
		});

		// The address text view gets no click handler; only setWebAddress writes to it.
		_webAddressUrlTextView = (TextView) v.findViewById(R.id.browser_header_web_address_text_view);

		_actionImageView = (ImageView) v.findViewById(R.id.browser_header_page_action_image_view);
		_actionImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onBrowserHeaderButtonsClickListener != null) {
					_onBrowserHeaderButtonsClickListener.onActionButtonClick();
				}
			}
		});
	}

	/**
	 * Passes the string to the text view unchanged, with no formatting or trimming. The null check
	 * covers a layout without this id.
	 */
	public void setWebAddress(String webUrl) {
		if (_webAddressUrlTextView != null) {
			_webAddressUrlTextView.setText(webUrl);
		}
	}
}
