/*
 * Listener with empty callbacks for web unit and player events; a subclass overrides only the ones
 * it handles.
 */
package com.dorlebex.sdk.api.ui_views.web_unit_view;

public class WebUnitListener
{
  public void onWebUnitContentLoaded() {}
  
  public void onPlayerOpen() {}
  
  public void onPlayerClose() {}
  
  public void onWebUnitClose() {}
  
  public void onWebUnitOpen() {}
  
  public void onWebUnitReward() {}
}
