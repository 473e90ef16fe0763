/*
 * Single-method callback invoked with the presentable object behind a clicked grid item.
 */
package com.dorlebex.ui.infrastructure;

import com.dorlebex.logic.PresentableObject;

public interface IOnGridViewItemClickListener {

    public void onItemClick(PresentableObject item);

}
