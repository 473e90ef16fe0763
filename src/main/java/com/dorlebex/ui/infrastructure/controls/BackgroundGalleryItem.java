/*
 * One background in the backgrounds gallery: a view with the screenshot, title and price badge,
 * and a drawer with a buy button that opens on a priced item not bought yet. A tap reports the
 * item and then opens its drawer; the buy button reports a buy request.
 */
package com.dorlebex.ui.infrastructure.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dorlebex.R;
import com.dorlebex.logic.Backgrounds;

public class BackgroundGalleryItem
{
	private final View _itemView;
	private final View _drawerView;
	private final View _selectedMarkView;
	private Object _tag;
	private Backgrounds.BackgroundsData _backgroundData;
	private IOnBackgroundGalleryItemClickListener _listener;
	private boolean _isDrawerEnabled = true;

	public BackgroundGalleryItem(Context context)
	{
		_itemView = LayoutInflater.from(context).inflate(R.layout.background_gallery_item, null, false);
		_drawerView = _itemView.findViewById(R.id.background_gallery_item_drawer);
		_selectedMarkView = _itemView.findViewById(R.id.background_gallery_item_selected_mark);

		_itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (_listener != null)
				{
					_listener.onItemClick(BackgroundGalleryItem.this);
				}
				if (_isDrawerEnabled)
				{
					_drawerView.setVisibility(View.VISIBLE);
				}
			}
		});
		_itemView.findViewById(R.id.background_gallery_item_buy_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (_listener != null)
				{
					_listener.onBuyItButtonClick(BackgroundGalleryItem.this);
				}
			}
		});
	}

	public View getItemView()
	{
		return _itemView;
	}

	public void setTag(Object tag)
	{
		_tag = tag;
	}

	public Object getTag()
	{
		return _tag;
	}

	public void setBackgroundData(Backgrounds.BackgroundsData backgroundData)
	{
		_backgroundData = backgroundData;
	}

	public Backgrounds.BackgroundsData getBackgroundData()
	{
		return _backgroundData;
	}

	public void setIOnBackgroundGalleryItemClickListener(IOnBackgroundGalleryItemClickListener listener)
	{
		_listener = listener;
	}

	/** A free or bought item has nothing to buy: its drawer stays closed. */
	public void disableOpenDrawer()
	{
		_isDrawerEnabled = false;
		forceCloseDrawer();
	}

	public boolean isDrawerOpen()
	{
		return _drawerView.getVisibility() == View.VISIBLE;
	}

	public void forceCloseDrawer()
	{
		_drawerView.setVisibility(View.GONE);
	}

	public void markSelected()
	{
		_selectedMarkView.setVisibility(View.VISIBLE);
	}

	public void markNotSelected()
	{
		_selectedMarkView.setVisibility(View.GONE);
	}
}
