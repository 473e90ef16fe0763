/*
 * Borrows a widget's HtmlViewWrapper into a full-screen dialog with a black background.
 * loadHtmlView detaches the wrapper from its current parent, tags it with this dialog's widget
 * type and style, adds it to fill the container, then sets the item and reloads the HTML. dismiss
 * detaches it again and posts HTML_FULL_VIEW_CLOSE on the default EventBus.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.structure.ContentItem;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a widget's HTML view full screen. On close the view is handed back: the widget hears
 * HTML_FULL_VIEW_CLOSE with its widget type.
 */
public class MaximizedViewDialog extends BaseDialog {

    private final String mWidgetType;
    private final String mStyleId;
    private final HtmlViewWrapper mHtmlViewWrapper;
    private final RelativeLayout mContainer;

    public MaximizedViewDialog(Context context, String widgetType, String styleId, HtmlViewWrapper htmlViewWrapper) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, true);
        mWidgetType = widgetType;
        mStyleId = styleId;
        mHtmlViewWrapper = htmlViewWrapper;
        mContainer = new RelativeLayout(context);
        mContainer.setBackgroundColor(Color.BLACK);
        setContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Moves the HTML view into the dialog and loads the item in it. */
    public void loadHtmlView(ContentItem contentItem) {
        if (mHtmlViewWrapper == null) {
            return;
        }
        // A view can have only one parent, and adding it while it is still attached elsewhere
        // throws IllegalStateException, so it is removed first.
        ViewGroup parent = (ViewGroup) mHtmlViewWrapper.getParent();
        if (parent != null) {
            parent.removeView(mHtmlViewWrapper);
        }
        mHtmlViewWrapper.setWidgetType(mWidgetType);
        mHtmlViewWrapper.setStyleID(mStyleId);
        mContainer.addView(mHtmlViewWrapper, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The item is set and the HTML reloaded only after the wrapper sits in the full-screen
        // container.
        mHtmlViewWrapper.setData(contentItem);
        mHtmlViewWrapper.reloadHtml();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mHtmlViewWrapper != null) {
            // The wrapper is detached before the message is posted, so a receiver of that message
            // can add it to its own layout.
            mContainer.removeView(mHtmlViewWrapper);
        }
        EventMessage eventMessage = new EventMessage(EventMessage.MessageType.HTML_FULL_VIEW_CLOSE);
        // The message carries only the widget type; the style id is not sent.
        eventMessage.setAdditionalParam(mWidgetType);
        EventBus.getDefault().post(eventMessage);
    }
}
