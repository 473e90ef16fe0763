/*
 * Holds up to 50 PresentableObjects by string key in insertion order. Each object's icon is loaded
 * when it is added. When an insert pushes the size past the limit, the oldest object's icon is
 * released. The public methods synchronize on the cache instance, and eviction runs inside put, so
 * it runs under the same lock.
 */
package com.dorlebex.logic.cache;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.logic.login.AppsForKid;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PresentableObjectCache {
		private static final String TAG = PresentableObjectCache.class.getSimpleName();
		/**
		 * Adding a 51st distinct key triggers eviction of the earliest inserted entry.
		 */
		private static final int MAX_ENTRIES = 50;

		/**
		 * The default LinkedHashMap constructor keeps insertion order, so get does not refresh an
		 * entry and the eldest entry is the first one added.
		 */
		private LinkedHashMap<String,PresentableObject> _cache = 
				new LinkedHashMap<String,PresentableObject>() {
			private static final long serialVersionUID = 1L;


			@Override
			protected boolean removeEldestEntry(Map.Entry<String, PresentableObject> eldest) {
				boolean res = false;
				if (size() > MAX_ENTRIES)
				{
					try
					{
						String tileEldestKey = eldest.getKey();
						if (tileEldestKey != null)
						{
							PresentableObject presentableObject = super.remove(tileEldestKey);
							if (presentableObject != null)
							{
								// The evicted object's icon is released so the dropped entry stops
								// holding its image.
								presentableObject.removeObjectIcon();
							}
						}
					}
					catch (Exception e)
					{
						Logger.e(TAG, e, "TileCache: removeEldestEntry: Exception in manualy recycling");
					}
					// The result is true whenever the size exceeds the limit, even if releasing
					// the icon threw.
					res = true;
				}
				return res;
			}
		};

		
		// Load the object's icon and add the object to the cache
		public synchronized PresentableObject putPresentableObject(String key, PresentableObject presentableObject) {
			// Only ApplicationData can report itself as native; any other object loads its icon
			// with false.
			if (presentableObject instanceof AppsForKid.ApplicationData)
				presentableObject.loadObjectIcon(((AppsForKid.ApplicationData) presentableObject).isNativeApp());
			else // Objects that aren't applications are not native
				presentableObject.loadObjectIcon(false);
			
			Log.d("Text", "Cache: putPresentableObject: presentableObject.name: " + presentableObject.getObjectName());
			// Returns the object previously stored under this key, or null if there was none.
			return _cache.put(key, presentableObject);
		}

		public synchronized PresentableObject getPresentableObject(String key) {
			return _cache.get(key);
		}

		/**
		 * Recycles the bitmap of every cached icon but leaves the entries in the map. Failures,
		 * such as an icon that is not a BitmapDrawable, are ignored one object at a time.
		 */
		public synchronized void cleanCache()
		{
			Collection<PresentableObject> tiles = _cache.values();
			
			for(PresentableObject presentableObject : tiles) {
		        if(presentableObject != null) {
		            try
		            {
		            	((BitmapDrawable) presentableObject.getObjectIcon()).getBitmap().recycle();
		            }
		            catch (Exception e)
		            {
		            	// Recycle failed...
		            }
		         }
		    }
		}
}
