/*
 * WebChrome client for full-screen video that ignores page load progress and adjusts the host
 * window when full screen is toggled. The constructor stores the window and then registers the
 * toggle callback. On entry the callback sets the full-screen and keep-screen-on window flags and
 * hides system UI. On exit it clears window flags with a mask and makes system UI visible again.
 * With a null window the callback does nothing.
 */
package com.dorlebex.sdk.api.ui_views.web_view_clients;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dorlebex.sdk.api.fullscreen_video_layer.FullScreenVideoEnabledWebChromeClient;

public class DorlebexFullScreenVideoEnabled_No_Progress_WebChromeClient
  extends FullScreenVideoEnabledWebChromeClient
{
  private final Window mWindow;
  
  public DorlebexFullScreenVideoEnabled_No_Progress_WebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, WebView webView, Window window)
  {
    super(activityNonVideoView, activityVideoView, loadingView, webView);
    mWindow = window;
    // Called after mWindow is assigned, because the callback reads that field.
    setOnToggleFullscreen();
  }
  
  /**
   * Empty override, so progress changes are ignored.
   */
  public void onProgressChanged(WebView view, int newProgress) {}
  
  private void setOnToggleFullscreen()
  {
    setOnToggledFullscreen(new FullScreenVideoEnabledWebChromeClient.ToggledFullscreenCallback()
    {
      public void toggledFullscreen(boolean fullscreen)
      {
        if (mWindow != null) {
          if (fullscreen)
          {
            WindowManager.LayoutParams attrs = mWindow.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            mWindow.setAttributes(attrs);
            // Hide system bars; immersive mode on API 19+
            int newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // Below API 16 only the hide-navigation flag is used; API 16 to 18 and API 19 and up
            // each replace it with a different combined value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
              {
                newUiOptions = 1798;
              }
              else
              {
                newUiOptions = 3846;
              }
            }
            mWindow.getDecorView().setSystemUiVisibility(newUiOptions);
          }
          else
          {
            WindowManager.LayoutParams attrs = mWindow.getAttributes();
            attrs.flags &= 0xFFFFFF7F;
            mWindow.setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
              mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
          }
        }
      }
    });
  }
}
