package com.dorlebex.ui.custom_views.drag_and_drop_gridview;

/**
 * Adapter contract for the drag-and-drop grid: column count drives the coordinate math, and
 * reorderItems moves the data.
 */
public interface DynamicGridAdapterInterface {
	/**
	 * Get the number of columns of the gridview. It is used to calculate the
	 * coordinates.
	 *
	 * @return columnCount The number of columns in the gridview.
	 */
	public int getColumnCount();

	/**
	 * Reorder items in the adapter data. Should trigger the data changed in the
	 * end of the function
	 *
	 * @param draggedPosition
	 * @param dragOverPosition
	 */
	public void reorderItems(int draggedPosition, int dragOverPosition);
}
