/*
 * Base for items shown with a name and an icon, holding display fields that subclasses fill in and
 * loading the icon on demand. loadObjectIcon fetches the bitmap through BitmapUtils only while no
 * icon is held, rounds it, and caches it as a drawable. removeObjectIcon recycles that bitmap and
 * drops it, so the next load fetches again. Sorting follows the application index.
 */
package com.dorlebex.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dorlebex.logic.log.Logger;
import com.dorlebex.ui.infrastructure.BitmapUtils;

public abstract class PresentableObject implements Comparable<PresentableObject>
{
	protected String _name;
	protected String _iconUrl;
	protected String _type;
	protected int _roundIconBy;
	protected Drawable _icon;
	protected String _itemId;
	protected int _applicationIndex = -1; // used as the sort key in compareTo
	protected Context _context;

	protected PresentableObject(Context context)
	{
		_context = context;
	}

	public Drawable getObjectIcon()
	{
		return _icon;
	}

	public String getObjectName()
	{
		return _name;
	}

	public String getIconUrl()
	{
		return _iconUrl;
	}

	public String getType()
	{
		return _type;
	}

	public void loadObjectIcon(boolean isNative)
	{
		try
		{
			// An icon already held is kept, so repeated calls do no new fetch or rounding.
			if (_icon == null)
			{
				Bitmap originalIcon = BitmapUtils.getFromFSOrURL(_iconUrl, _type, _itemId, _context);

				Bitmap roundedIcon;
				// Non-native items are rounded by the subclass's _roundIconBy amount; native ones
				// go through getRoundedImageByBitmap instead.
				if (!isNative)
				{
					roundedIcon = BitmapUtils.getRoundedBitmap(originalIcon, _roundIconBy);
				}
				else
				{
					roundedIcon = BitmapUtils.getRoundedImageByBitmap(originalIcon);

				}
				// If rounding yields no bitmap, _icon stays null, and a later call will try the
				// whole fetch again.
				if (roundedIcon != null)
					_icon = new BitmapDrawable(roundedIcon);
			}
		}
		catch (Exception e)
		{
			Logger.e(e, e.getMessage());
			e.printStackTrace();
		}
	}

	public String getItemId()
	{
		return _itemId;
	}

	public void setItemID(String itemID)
	{
		_itemId = itemID;
	}

	// Recycles the icon bitmap and clears the icon; it has to be loaded again
	// before it can be shown.
	public void removeObjectIcon()
	{
		if (_icon != null)
		{
			try
			{
				Bitmap objectBitmap = ((BitmapDrawable) _icon).getBitmap();
				objectBitmap.recycle();
			}
			catch (Exception e)
			{
				// ignore
			}
		}
		_icon = null;
	}

	/**
	 * Do not use this in the final production code !!
	 */
	public void DEBUG_setObjectName(String name)
	{
		_name = name;
	}

	public void setApplicationIndex(int applicationIndex)
	{
		_applicationIndex = applicationIndex;
	}

	public int getApplicationIndex()
	{
		return _applicationIndex;
	}

	@Override
	public int compareTo(PresentableObject anotherPresentableObject)
	{
		// Ascending by index: indexes 2 and 5 give -3, so the first sorts earlier. Objects never
		// given an index all share -1.
		return _applicationIndex - anotherPresentableObject._applicationIndex;
	}
}
