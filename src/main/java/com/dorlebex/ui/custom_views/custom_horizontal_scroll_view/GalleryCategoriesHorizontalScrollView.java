/*
 * Shows a row of category icons inside a horizontal scroller and reports taps on them to a
 * listener. setContent replaces the row's children with one inflated item per CategoryData and
 * tags each item with its list index. It then sizes the items to share the screen size evenly, and
 * the same resizing runs again on every configuration change. Tapping an icon plays a
 * scale-and-rotate animation, and the listener is called only when that animation ends.
 */
package com.dorlebex.ui.custom_views.custom_horizontal_scroll_view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ScaleAndRotateAnimation;
import com.dorlebex.lib.app.data_infrastructure.CategoryData;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;

import java.util.ArrayList;

public class GalleryCategoriesHorizontalScrollView extends HorizontalScrollView {

	/**
	 * The scroll view's single child; every category item is added to this container rather than
	 * to the scroll view itself.
	 */
	private LinearLayout mLinearLayout;
	private ArrayList<CategoryData> mContentArrayList;
	private GalleryCategoryListener mGalleryCategoryListener;

	public GalleryCategoriesHorizontalScrollView(Context context) {
		super(context);
		initView();
	}

	public GalleryCategoriesHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mLinearLayout = new LinearLayout(getContext());
		mLinearLayout.setGravity(Gravity.CENTER);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
		mLinearLayout.setLayoutParams(layoutParams);
		addView(mLinearLayout);
	}

	public View createCategoryItem(CategoryData categoryData) {

		int displayWidth = DeviceUtils.getScreenSize(getContext(), true);
		int displayHeight = DeviceUtils.getScreenSize(getContext(), false);
		int min = Math.min(displayWidth, displayHeight);

		// Starting width is a fifth of the smaller screen dimension, e.g. 1080 and 1920 give 216;
		// setContent replaces it right away through fixCategoryWidth.
		int columns = 5;
		int width = min / columns;

		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View myView = mInflater.inflate(R.layout.basic_category_item, null, false);
		myView.setLayoutParams(new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.FILL_PARENT));

		// A null entry still yields an item in the row, but with no icon and no click handling.
		if (categoryData != null) {
			setOnItemClickListener(myView);

			SimpleDraweeView simpleDraweeView = (SimpleDraweeView) myView.findViewById(R.id.CategoryItemIconSimpleDraweeView);
			simpleDraweeView.setImageURI(GeneralUtils.prepareCorrectUri(categoryData.getCategoryIconResourceID()));
		}

		return myView;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		fixCategoryWidth();
	}

	private void fixCategoryWidth() {
		// Guards the division below against a row with no children.
		if (mLinearLayout.getChildCount() == 0) {
			return;
		}
		// Each item gets an equal share of the screen size for true, e.g. 1080 across 4 items
		// gives 270; integer division drops any remainder.
		int targetItemWidth = DeviceUtils.getScreenSize(getContext(), true) / mLinearLayout.getChildCount();

		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			View itemAt = mLinearLayout.getChildAt(i);
			itemAt.setLayoutParams(new LinearLayout.LayoutParams(targetItemWidth, LayoutParams.FILL_PARENT));
		}
	}

	private void setItemName(String name, View myView) {
		TextView textView = (TextView) myView.findViewById(R.id.CategoryItemNameTextView);
		textView.setText(name);
	}

	private void setOnItemClickListener(final View myView) {
		myView.findViewById(R.id.CategoryItemIconSimpleDraweeView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AnimationHelper.animateView(v, new ScaleAndRotateAnimation(), new ViewAnimationListener() {
					@Override
					public void onAnimationStart() {

					}

					@Override
					public void onAnimationEnd() {
						if (mGalleryCategoryListener != null) {
							// The tag set in setContent serves as both the reported title and the
							// index into mContentArrayList, so the stored list must still match
							// the row when the animation ends.
							mGalleryCategoryListener.onItemClick(String.valueOf((Integer) myView.getTag()), mContentArrayList.get((Integer) myView.getTag()).getCategoryType());
						}
					}
				});
			}
		});
	}

	public void setContent(ArrayList<CategoryData> categoryArrayList) {
		mContentArrayList = categoryArrayList;

		mLinearLayout.removeAllViews();

		for (int i = 0; i < categoryArrayList.size(); i++) {
			View category = createCategoryItem(categoryArrayList.get(i));
			// The click handler reads this tag back as an Integer, so it must be a boxed int
			// index.
			category.setTag(i);
			mLinearLayout.addView(category);
		}

		fixCategoryWidth();
	}

	public void setGalleryCategoryListener(GalleryCategoryListener galleryCategoryListener) {
		mGalleryCategoryListener = galleryCategoryListener;
	}

	public interface GalleryCategoryListener {
		void onItemClick(String title, CategoryData.CategoryType categoryType);
	}

}
