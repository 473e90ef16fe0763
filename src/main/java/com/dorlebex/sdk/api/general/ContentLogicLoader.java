/*
 * Requests content or waterfall data through SdkAPIManager and sends each reply to one of the
 * three IOnContentDataReadyCallback methods. A single in-progress flag is shared by loadContent
 * and loadWaterfall, so a call made while either request is pending returns at once, with no
 * request and no callback. For a reply that carries data, the handler stamps the data with the
 * request's widget type and style id, counts the promoted items and logs that count as an
 * impression event. It then picks the callback from isHasContentToShow. The flag is cleared at the
 * end of both the result handler and the failure handler.
 */
package com.dorlebex.sdk.api.general;

import android.content.Context;
import android.util.Log;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;

/*
 * ContentLogicLoader class is a base class for loading content.
 * It ensures only one api call (load content call) is in progress at a time.
 */
public class ContentLogicLoader {
    /**
     * At most one of these methods is called per request, and only when the callback given to the
     * constructor is non-null.
     */
    public interface IOnContentDataReadyCallback {
        void onDataReady(ContentData contentData);
        void onNoContentOffers();
        void onLoadContentFailed();
    }

	/**
	 * Set just before the API call and cleared only in onServerResult or onFailed; while it is
	 * true, both load methods ignore new calls.
	 */
	private boolean mIsLoadContentIsInProgress;
    /**
     * May be null; every call site checks it first, so a null callback means outcomes are simply
     * not reported.
     */
    IOnContentDataReadyCallback mDataReadyCallback;

    public ContentLogicLoader(IOnContentDataReadyCallback onContentDataReadyCallback) {
        mDataReadyCallback = onContentDataReadyCallback;
    }

    /**
     * Ignored entirely, with no callback, if a loadContent or loadWaterfall request is still
     * pending.
     */
    public void loadContent(final Context context, final String widgetType, final String styledID) {
	if (!mIsLoadContentIsInProgress) {
            mIsLoadContentIsInProgress = true;

            // SdkAPIManager takes the style id before the widget type, the reverse of this
            // method's own parameter order.
            SdkAPIManager.getSdkApiInstance(context).loadContent(context, styledID, widgetType, new ApiResultCallback<ContentData>() {
                @Override
                public void onServerResult(ResultData<?> responseData) {
                    // A reply with no data is reported as a failure, the same as onFailed.
                    if (responseData == null || responseData.getData() == null) {
                        if (mDataReadyCallback != null) {
                            mDataReadyCallback.onLoadContentFailed();
                        }
                    } else {
                        final ContentData contentData = (ContentData) responseData.getData();
                        // Stamps the data with the widget type and style id this request was made
                        // with, before it is logged or handed to the callback.
                        contentData.setWidgetType(widgetType);
                        contentData.setStyleID(styledID);

                        if (contentData != null) {

                            // Example: three items with one promoted log a count of 1; when
                            // isHasContentToShow is false the loop is skipped and 0 is logged, so
                            // every reply with data logs an event.
                            int promotedCount = 0;
                            if (contentData.isHasContentToShow()) {
                                for (ContentItem item : contentData.getContentDataItems()){
                                    if ((item).isPromoted()){
                                        promotedCount++;
                                    }
                                }
                            }
                            EventManager.getInstance(context).LogEventWithIntField(context,widgetType,styledID,
                                    EventManager.LOG_CRITICAL_LEVEL,"Sponsored Content","Impression Served"
                                    ,null,promotedCount);//Log event
                        }

                        if (contentData.isHasContentToShow()) {
                            if (mDataReadyCallback != null) {
                                mDataReadyCallback.onDataReady(contentData);
                            }
                        }else{
                            if (mDataReadyCallback != null) {
                                mDataReadyCallback.onNoContentOffers();
                            }
                        }
                    }
                    // Cleared only after the callback has run, so a loadContent or loadWaterfall
                    // issued from inside a callback is still ignored.
                    mIsLoadContentIsInProgress = false;
                }

                @Override
                public void onFailed() {
                    if (mDataReadyCallback != null) {
                        mDataReadyCallback.onLoadContentFailed();
                    }
                    mIsLoadContentIsInProgress = false;
                }
            });
        }
    }

    /**
     * Same flow as loadContent, but the request goes through SdkAPIManager.loadWaterfall with the
     * extra priority value passed on unchanged; it shares the in-progress flag with loadContent.
     */
    public void loadWaterfall(final Context context, final String widgetType, final String styledID, final String priority){
		if (!mIsLoadContentIsInProgress) {
			mIsLoadContentIsInProgress = true;

            // Style id again precedes widget type in the SdkAPIManager call.
            SdkAPIManager.getSdkApiInstance(context).loadWaterfall(context, styledID, widgetType, priority, new ApiResultCallback<ContentData>() {
				@Override
				public void onServerResult(ResultData<?> responseData) {
					if (responseData == null || responseData.getData() == null) {
						if (mDataReadyCallback != null){
							mDataReadyCallback.onLoadContentFailed();
						}
					} else {
						final ContentData contentData = (ContentData) responseData.getData();
                        contentData.setWidgetType(widgetType);
                        contentData.setStyleID(styledID);

						if (contentData != null){
                            int promotedCount = 0;
                            if (contentData.isHasContentToShow()) {
                                for (ContentItem item : contentData.getContentDataItems()){
                                    if ((item).isPromoted()){
                                        promotedCount++;
                                    }
                                }
                            }
                            EventManager.getInstance(context).LogEventWithIntField(context,widgetType,styledID,
                                    EventManager.LOG_CRITICAL_LEVEL,"Sponsored Content","Impression Served"
                                    ,null,promotedCount);//Log event
						}

                        if (contentData.isHasContentToShow()) {
                            if (mDataReadyCallback != null) {
								for (ContentItem item : contentData.getContentDataItems()){
								}
                                mDataReadyCallback.onDataReady(contentData);
                            }
                        }else{
                            if (mDataReadyCallback != null) {
                                Log.d("ContentLogicLoader","loadWaterfall | isHasContentToShow() = false. No offers.");
                                mDataReadyCallback.onNoContentOffers();
                            }
                        }
					}
					// As in loadContent, clearing happens after the callback, so nested load calls
					// made from it are dropped.
					mIsLoadContentIsInProgress = false;
				}

				@Override
				public void onFailed() {
					if (mDataReadyCallback != null) {
						mDataReadyCallback.onLoadContentFailed();
					}
					mIsLoadContentIsInProgress = false;
				}
			});
		}
	}

	protected void loadRefreshebleContent(WidgetType widgetType) {
	}
}
