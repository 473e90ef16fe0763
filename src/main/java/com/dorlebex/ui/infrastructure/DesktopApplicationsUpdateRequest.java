/*
 * Declares one callback that receives a list of presentable objects for updating stored indices.
 */
package com.dorlebex.ui.infrastructure;

import com.dorlebex.logic.PresentableObject;

import java.util.ArrayList;

public interface DesktopApplicationsUpdateRequest {

	void updateDesktopApplicationsIndicesInDatabase(ArrayList<PresentableObject> applications);

}
