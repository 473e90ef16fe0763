/*
 * Key-to-value cache that holds each value through a SoftReference, so the garbage collector may
 * reclaim values and leave empty entries behind. get rebuilds a missing or cleared value with an
 * IValueBuilder and stores it. put stores a value directly and sometimes sweeps out cleared
 * entries. All map access holds this instance's monitor, and the builder runs inside that lock, so
 * concurrent callers wait while a value is built.
 */
package com.dorlebex.ui.infrastructure.memory_cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SoftReferenceCache<Key, Value>
{
	/**
	 * A sweep counts as sparse when fewer than one entry in sixteen had been cleared.
	 */
	private static final int THRESHOLD_CHECK_FRACTION = 16;
	private static int MAX_CLEAN_EMPTY_ENTRIES_THRESHOLD = 1024;
	private static int MIN_CLEAN_EMPTY_ENTRIES_THRESHOLD = 16;
	/**
	 * Map size at which put starts a sweep. After each sweep it doubles or halves, staying between
	 * 16 and 1024.
	 */
	private int _cleanEmptyEntriesThreshold = MIN_CLEAN_EMPTY_ENTRIES_THRESHOLD;

	private final HashMap<Key,SoftReference<Value>> _cache = new HashMap<Key, SoftReference<Value>>();
	private final IValueBuilder<Key,Value> _builder;

	public SoftReferenceCache(IValueBuilder<Key,Value> builder)
	{
		_builder = builder;
	}

	public Value put(Key key, Value value)
	{
		SoftReference<Value> oldValueReference;

		synchronized (this)
		{
			SoftReference<Value> existingReference = _cache.get(key);
			// Storing the very same object again changes nothing, so return at once without
			// touching the sweep logic.
			if (existingReference != null && existingReference.get() == value)
			{
				return value;
			}
			oldValueReference = _cache.put(key, new SoftReference<Value>(value));

			int cacheSize = _cache.size();
			// Example: the threshold is 16 and the 16th entry arrives. A sweep finding 0 cleared
			// gives 0 < 16/16 = 1, so the threshold doubles to 32. Finding 3 cleared would halve
			// it, but the minimum keeps it at 16.
			if (cacheSize >= _cleanEmptyEntriesThreshold)
			{
				int emptyEntriesCount = cleanEmptyEntries();
				// checking the number of empty entries - we don't want to make the checks too often
				boolean needCleaningLessOften = (emptyEntriesCount < cacheSize / THRESHOLD_CHECK_FRACTION);
				if (needCleaningLessOften)
				{
					_cleanEmptyEntriesThreshold = Math.min(MAX_CLEAN_EMPTY_ENTRIES_THRESHOLD ,
							                                   _cleanEmptyEntriesThreshold << 1);
				}
				else
				{
					_cleanEmptyEntriesThreshold = Math.max(MIN_CLEAN_EMPTY_ENTRIES_THRESHOLD,
							                                   _cleanEmptyEntriesThreshold >>1);
				}
			}
		}
		//just to make sure we won't get null pointer exeption
		//null means key do not exist in cache
		return oldValueReference == null? null: oldValueReference.get();
	}

	/// <summary>
	/// Scans for expired cache entries and removes them from the cache.
	/// </summary>
	/// <returns>The number of cache entries that were empty.</returns>
	public int cleanEmptyEntries()
	{
		//we are creating a new set because we want to avoid concurrent access exception.
		Set<Key> emptyEntries = new HashSet<Key>();
		synchronized (this)
		{
			Set<Key> keySet = _cache.keySet();
			// Cleared keys are gathered first and removed afterwards, because removing during
			// iteration of the key set would throw ConcurrentModificationException. getFromCache
			// and remove take the same monitor again, which Java allows because the lock is
			// reentrant.
			for (Key key : keySet)
			{
				Value value = getFromCache(key);
				if (value == null)
				{
					emptyEntries.add(key);
				};
			}
			int numberOfEmptyEntries = emptyEntries.size();
			for (Key key : emptyEntries)
			{
				remove(key);
			}
			return numberOfEmptyEntries;
		}
	}


	/// <summary>
	/// Retrieves the number of cache entries that are not empty, that is, where the soft reference of the cache entry
	/// has not be garbage collected.
	/// </summary>
	/// <returns>The number of full cache entries.</returns>
	public int getNumberOfFilledEntries()
	{
		int result = 0;
		synchronized (this)
		{
			// A cleared reference still occupies a map entry, so this count can be lower than the
			// map's size.
			for (Key key : _cache.keySet())
			{
				Value value = getFromCache(key);
				if (value != null)
				{
					result += 1;
				}
			}
		}
		return result;
	}

	/// <summary>
	/// Empties the cache.
	/// </summary>
	public synchronized void clearCache()
	{
		_cache.clear();
	}

	public Value get(Key key)
	{
		return get(key, _builder);
	}

	public Value getFromCache(Key key)
	{
		SoftReference<Value> reference;
		synchronized (this)
		{
			reference = _cache.get(key);
		}
		// The referent is read outside the lock and may already have been collected, which gives
		// null just like a missing key.
		return reference == null? null: reference.get();
	}

	public Value get(Key key, IValueBuilder<Key, Value> builder)
	{
		Value value = null;
		synchronized (this)
		{
			SoftReference<Value> reference = _cache.get(key);
			//the reference can be evicted by garbage collector at any time
			if (reference != null)
			{
				value = reference.get();
			};
			// A value that was built as null is stored too. Its reference always yields null, so
			// the next get calls the builder again.
			if (value == null) //there is no element, wee need to build it and add to the cache
			{
				value = builder.build(key);
				_cache.put(key, new SoftReference<Value>(value));
			};
			return value;
		}
	}

	public synchronized void remove(Key key)
	{
		_cache.remove(key);
	}
}
