/*
 * Full-screen video chrome client built from a WebView alone, passing null non-video, video and
 * loading views, and registering a toggle callback that does nothing.
 */
package com.dorlebex.sdk.api.ui_views.web_view_clients;

import android.webkit.WebView;

import com.dorlebex.sdk.api.fullscreen_video_layer.FullScreenVideoEnabledWebChromeClient;

public class DorlebexFullScreenVideoEnabledWebChromeClient
  extends FullScreenVideoEnabledWebChromeClient
{
  public DorlebexFullScreenVideoEnabledWebChromeClient(WebView webView)
  {
    super(null, null, null, webView);
    
    setOnToggledFullscreen(new FullScreenVideoEnabledWebChromeClient.ToggledFullscreenCallback()
    {
      public void toggledFullscreen(boolean fullscreen) {}
    });
  }
}
