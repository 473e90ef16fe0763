/*
 * Footer bar for the backgrounds screen: it inflates its layout into itself, sends taps on the OK
 * image to a listener, and passes the page count and current page straight to the embedded page
 * indicator. The click handler reads the listener field on every tap, so the listener can be set
 * or replaced at any time after construction.
 */
package com.dorlebex.ui.infrastructure.footers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlebex.R;
import com.dorlebex.ui.infrastructure.controls.PageIndicatorControl;

public class BackgroundFooterView extends LinearLayout {

	private ImageView _okImageView;
	private PageIndicatorControl _pageIndicatorView;
	private Context _context;
	private IOnBackgroundOkClickListener _onBackgroundOkClickListener;

	public BackgroundFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children to this LinearLayout, so
		// the lookups below search the tree just inflated.
		View v = inflater.inflate(R.layout.backgrounds_footer, this);
		_pageIndicatorView = (PageIndicatorControl) v
				.findViewById(R.id.background_footer_page_indicator);
		_okImageView = (ImageView) v
				.findViewById(R.id.background_footer_ok_image_view);
		_okImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that arrive before a listener is set are ignored.
				if (_onBackgroundOkClickListener != null) {
					_onBackgroundOkClickListener.onOkButtonClick();
				}
			}
		});
	}

	public void setOnBackgroundOkClickListener(
			IOnBackgroundOkClickListener onBackgroundOkClickListener) {
		this._onBackgroundOkClickListener = onBackgroundOkClickListener;
	}

	public void setCurrentlyViewedScreen(int position) {
		_pageIndicatorView.setCurrentlyViewedScreen(position);
	}

	public void setPagesCount(int pageCount) {
		_pageIndicatorView.setScreenCount(pageCount);
	}

}
