/*
 * Builds a grid cell for an app by inflating a layout into a centered RelativeLayout and exposing
 * its name text and icon image. Every constructor runs initView, which inflates the layout, adds
 * it as a child and then looks up the two views.
 */
package com.dorlebex.ui.custom_views.grid_view_items.desktop_item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;

public class DesktopGridViewItem extends RelativeLayout {
	private final String TAG = DesktopGridViewItem.class.getName();

	private Context mContext;
	private RelativeLayout mRootView;
	private TextView mAppNameTextView;
	private ImageView mIconImageView;

	public DesktopGridViewItem(Context context) {
		super(context);
		initView(context);
	}

	public DesktopGridViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DesktopGridViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		setGravity(Gravity.CENTER);
		// Inflated without a parent and then added explicitly, so the centering set just above
		// applies to it.
		mRootView = (RelativeLayout) inflate(context, R.layout.grid_view_item_type_desktop_layout, null);
		this.addView(mRootView);
		initViews();
	}

	/**
	 * Must run after the inflate in initView, because both lookups search mRootView.
	 */
	private void initViews() {
		mAppNameTextView = (TextView) mRootView.findViewById(R.id.AppNameTextView);
		mIconImageView = (ImageView) mRootView.findViewById(R.id.AppIconImageView);
	}

	public void setAppName(String title) {
		mAppNameTextView.setText(title);
	}

	public ImageView getIconImageView() {
		return mIconImageView;
	}

	public TextView getNameTextView() {
		return mAppNameTextView;
	}

}
