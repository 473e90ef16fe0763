/*
 * Callback that receives the Kid whose list item was clicked.
 */
package com.dorlebex.ui.views;

import com.dorlebex.communication.beans.responses.login.Kid;

public interface IOnListItemClickListener {
    void onClick(Kid kid);
}
