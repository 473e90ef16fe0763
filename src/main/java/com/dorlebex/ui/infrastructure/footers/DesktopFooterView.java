/*
 * Footer bar for the desktop screen that shows the child's avatar and name, the greeting and
 * parents texts, a parents button and a page indicator. The constructor inflates the layout and,
 * for one screen height, enlarges the indicator container. It then routes three tap sources (the
 * avatar container, the parents image and the indicator dots) to the single
 * IOnFooterParentsClickListener, and the measured avatar size to IOnAvatarSizeGotListener. Both
 * listeners are read when an event fires, so their setters may be called after construction; the
 * other setters only push values into the inflated views.
 */
package com.dorlebex.ui.infrastructure.footers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.ui.infrastructure.IOnIndicatorClickListener;
import com.dorlebex.ui.infrastructure.ScreensUtil;
import com.dorlebex.ui.infrastructure.ViewUtils;
import com.dorlebex.ui.infrastructure.controls.PageIndicatorControl;

public class DesktopFooterView extends LinearLayout {
	private Context _context;
	private ImageView _avatarImageView;
	private PageIndicatorControl _pageIndicatorView;
	private TextView _kidNameTextView;
	private TextView _welcomeTextView;
	private ImageView _parentsImageView;
	private TextView _parentsTextView;
	private RelativeLayout _parentsContainer;
	private IOnFooterParentsClickListener _onFooterParentsClickListener;
	private IOnAvatarSizeGotListener _onAvatarSizeGotListener;

	public DesktopFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.desktop_footer, this);

		_pageIndicatorView = (PageIndicatorControl) v
				.findViewById(R.id.desktop_footer_page_indicator);
		_avatarImageView = (ImageView) v.findViewById(R.id.desktop_footer_avatar);
		_welcomeTextView = (TextView) v
				.findViewById(R.id.desktop_footer_welcome_text_view);
		_parentsTextView = (TextView) v
				.findViewById(R.id.footer_desktop_parent_text_view);
		// The cast requires the context to be an Activity; any other context throws a
		// ClassCastException here. Only when the reported height is exactly 854 is the container
		// height replaced by the dimension resource, and any failure in that step is swallowed so
		// the layout's own height stays.
		if (ScreensUtil.getScreenHeigth((Activity) context) == 854) {
			try {
				final LinearLayout indicatorsContainer = (LinearLayout) findViewById(R.id.desktop_footer_page_indicator_container);
				LinearLayout.LayoutParams layoutParams = (LayoutParams) indicatorsContainer
						.getLayoutParams();
				int newHeight = (int) getResources().getDimension(
						R.dimen.desktop_footer_page_indicator_container_height);
				layoutParams.height = newHeight;
				indicatorsContainer.setLayoutParams(layoutParams);
			} catch (Exception e) {

			}
		}

		// report the avatar size once the view has been measured
		ViewUtils.whatToRunJustAfterViewIsDrawn(_avatarImageView,
				new Runnable() {

					@Override
					public void run() {
						int height = _avatarImageView.getMeasuredHeight();
						int width = _avatarImageView.getMeasuredWidth();
						// If no size listener has been set by the time this runs, the measured
						// size is not delivered anywhere.
						if (_onAvatarSizeGotListener != null) {
							_onAvatarSizeGotListener.onSizeGot(width, height);
						}

					}
				});
		_kidNameTextView = (TextView) v
				.findViewById(R.id.desktop_footer_child_name_text_view);
		_parentsContainer = (RelativeLayout) v
				.findViewById(R.id.desktop_footer_parent_container);
		_parentsImageView = (ImageView) v
				.findViewById(R.id.desktop_footer_parents_image_view);

		// Taps anywhere on the avatar container, not only on the image, go to onAvatarClick of the
		// parents listener.
		v.findViewById(R.id.desktop_footer_avatar_container).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (_onFooterParentsClickListener != null) {
							_onFooterParentsClickListener.onAvatarClick();
						}

					}
				});

		_parentsImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_onFooterParentsClickListener != null) {
					_onFooterParentsClickListener.onClick();
				}
			}
		});

		// The tapped index is passed on unchanged, so any page change on a dot tap is up to the
		// listener.
		_pageIndicatorView
				.setOnIndicatorClickListener(new IOnIndicatorClickListener() {

					@Override
					public void onIndicatorClick(int index) {
						if (_onFooterParentsClickListener != null) {
							_onFooterParentsClickListener.onIndicatorClick(index);
						}
					}
				});

	}

	public void setPagesCount(int pageCount) {
		_pageIndicatorView.setScreenCount(pageCount);
	}

	public void setCurrentlyViewedScreen(int position) {
		_pageIndicatorView.setCurrentlyViewedScreen(position);
	}

	public void setOnFooterParentsButtonClickListener(
			IOnFooterParentsClickListener onFooterParentsButtonClickListener) {
		this._onFooterParentsClickListener = onFooterParentsButtonClickListener;
	}

	public void setOnAvatarSizeGotListener(
			IOnAvatarSizeGotListener onAvatarSizeGotListener) {
		this._onAvatarSizeGotListener = onAvatarSizeGotListener;
	}

	public void setAvatar(Drawable avatar) {
		_avatarImageView.setImageDrawable(avatar);
	}

	public void setKidName(String name) {
		_kidNameTextView.setText(name);
	}

	/**
	 * Re-reads the welcome and parents strings from resources, so after a locale change these
	 * texts follow the new language; a view missing from the layout is skipped.
	 */
	public void updateFooterTextViews() {
		if (_welcomeTextView != null) {
			_welcomeTextView.setText(_context.getText(R.string.welcome));
		}
		if (_parentsTextView != null) {
			_parentsTextView.setText(_context.getText(R.string.parents));
		}
	}

}
