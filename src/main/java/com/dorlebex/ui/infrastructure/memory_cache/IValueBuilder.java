/*
 * Callback that produces the value for a key when a cache holds none for it.
 */
package com.dorlebex.ui.infrastructure.memory_cache;

public interface IValueBuilder<Key,Value> 
{
	Value build(Key key);
}
