package com.dorlebex.ui.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * Horizontally scrolling row of CustomRadioButtons (round avatar pictures) of which one is
 * selected. Items are premade icons (drawable resources) or custom bitmaps such as edited photos.
 */
public class CustomRadioGroupScrollView extends HorizontalScrollView
{
	private static final int ITEM_SIZE_DP = 96;
	private static final int ITEM_MARGIN_DP = 8;

	private RadioGroup mRadioGroup;
	/** Drawable id of each item in row order; 0 for a custom bitmap item. */
	private final ArrayList<Integer> mItemDrawableIds = new ArrayList<Integer>();

	public CustomRadioGroupScrollView(Context context)
	{
		super(context);
		initView(context);
	}

	public CustomRadioGroupScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public CustomRadioGroupScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context)
	{
		setHorizontalScrollBarEnabled(false);
		mRadioGroup = new RadioGroup(context);
		mRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRadioGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private int dpToPx(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private CustomRadioButton createItem()
	{
		CustomRadioButton button = new CustomRadioButton(getContext());
		button.setId(generateViewId());
		button.setButtonDrawable(android.R.color.transparent);
		return button;
	}

	private RadioGroup.LayoutParams createItemLayoutParams()
	{
		int size = dpToPx(ITEM_SIZE_DP);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(size, size);
		int margin = dpToPx(ITEM_MARGIN_DP);
		params.setMargins(margin, margin, margin, margin);
		return params;
	}

	/**
	 * Adds a premade avatar icon at the end of the row. The first item added is selected.
	 */
	public void addNewRadioButtonItem(int drawableId)
	{
		CustomRadioButton button = createItem();
		button.setImageResource(drawableId);
		mRadioGroup.addView(button, createItemLayoutParams());
		mItemDrawableIds.add(drawableId);
		if (mRadioGroup.getCheckedRadioButtonId() == View.NO_ID)
		{
			mRadioGroup.check(button.getId());
		}
	}

	/**
	 * Adds a custom picture at the start of the row, selects it and scrolls it into view.
	 */
	public void addCustomableItem(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return;
		}
		CustomRadioButton button = createItem();
		button.setImageBitmap(bitmap, false);
		mRadioGroup.addView(button, 0, createItemLayoutParams());
		mItemDrawableIds.add(0, 0);
		mRadioGroup.check(button.getId());
		post(new Runnable()
		{
			@Override
			public void run()
			{
				setToCenterView();
			}
		});
	}

	/**
	 * Scrolls so that the selected item stands in the middle of the view.
	 */
	public void setToCenterView()
	{
		CustomRadioButton selected = getSelectedItem();
		if (selected == null)
		{
			return;
		}
		int itemCenter = selected.getLeft() + selected.getWidth() / 2;
		scrollTo(Math.max(0, itemCenter - getWidth() / 2), 0);
	}

	private CustomRadioButton getSelectedItem()
	{
		int checkedId = mRadioGroup.getCheckedRadioButtonId();
		return checkedId == View.NO_ID ? null : (CustomRadioButton) mRadioGroup.findViewById(checkedId);
	}

	/**
	 * @return the index of the selected item in the row, or -1 with no selection
	 */
	public int getSelectedItemIndex()
	{
		CustomRadioButton selected = getSelectedItem();
		return selected == null ? -1 : mRadioGroup.indexOfChild(selected);
	}

	/**
	 * @return the selected item's picture (the icon decoded when it was never drawn), or null
	 */
	public Bitmap getSelectedItemBitmap()
	{
		CustomRadioButton selected = getSelectedItem();
		if (selected == null)
		{
			return null;
		}
		Bitmap bitmap = selected.getImageBitmap();
		int drawableId = mItemDrawableIds.get(mRadioGroup.indexOfChild(selected));
		if (bitmap == null && drawableId != 0)
		{
			bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
		}
		return bitmap;
	}

	/**
	 * @return true when the selected item is a premade icon, false for a custom picture
	 */
	public boolean getIsAvatarIcon()
	{
		int index = getSelectedItemIndex();
		return index != -1 && mItemDrawableIds.get(index) != 0;
	}

	public int getNumberOfItems()
	{
		return mRadioGroup.getChildCount();
	}

	/**
	 * @return how many items are at least partly inside the visible part of the row
	 */
	public int getNumberOfVisibleItems()
	{
		Rect visible = new Rect(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
		int count = 0;
		for (int i = 0; i < mRadioGroup.getChildCount(); i++)
		{
			int left = mRadioGroup.getChildAt(i).getLeft();
			int right = mRadioGroup.getChildAt(i).getRight();
			if (right > visible.left && left < visible.right)
			{
				count++;
			}
		}
		return count;
	}
}
