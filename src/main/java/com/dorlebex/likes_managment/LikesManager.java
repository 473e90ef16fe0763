/*
 * Sends a like or unlike request for a content item and spreads the server's answer back to the
 * app. The method first checks the active session. Guests get a broadcast asking the UI to show a
 * dialog. Other users hear a sound and, when a session exists, trigger a server call. On a
 * successful reply, the callback updates the item, notifies the optional listener and sends a
 * local broadcast so other screens refresh. The item is changed only after the server answers, so
 * the UI reflects the server's state rather than the requested action.
 */
package com.dorlebex.likes_managment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.data_infrastructure.LikesStatus;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;

import java.util.ArrayList;

public class LikesManager {

    /**
     * Chooses the flag sent to the server: LIKE adds "1" and UNLIKE adds "0".
     */
    public enum LIKE_STAUS {
        LIKE, UNLIKE
    }

    public interface IonLikeStatusChangedListener {
        public void onLikeStatusChanged(boolean liked, String updatedNumOfLikesString);
    }

    public LikesManager(Context cxt) {

    }

    /**
     * Returns at once. The outcome arrives later through the listener and a local broadcast, and
     * only if the server call succeeds.
     */
    public void invokeLikeUnlikeAction(final Context cxt, ContentItem extractContentItem, boolean isUnlike, final LikesManager.IonLikeStatusChangedListener likeStatusChangedListener, String callingScreen) {

        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();

        // The guest dialog appears only when a session exists and its parent is a guest. With no
        // session the sound still plays, but no request is sent.
        if (session == null || !session.getParentData().getIsGuest()) {

            DorlebexApplication.getApplicationInstance().getAppSoundManager().playSound(R.raw.like_clicked);

            if (session != null) {

                // Final copy so the anonymous callback below can capture and update the same item.
                final ContentItem contentItem = extractContentItem;
                // The server list is ordered as item id, then active kid id, then the like flag
                // added in the switch.
                ArrayList<String> dataToServerList = new ArrayList<>();
                dataToServerList.add(contentItem.getItemID() + "");
                dataToServerList.add(session.getActiveKidID());

                LIKE_STAUS likeDislikeStatus = LIKE_STAUS.LIKE;
                if(isUnlike){
                    likeDislikeStatus = LIKE_STAUS.UNLIKE;
                }
                switch (likeDislikeStatus) {
                    case LIKE:
                        LogEventHelperTypeClick.sendContentLikeLog(cxt, extractContentItem, true);
                        dataToServerList.add("1");
                        break;

                    case UNLIKE:
                        LogEventHelperTypeClick.sendContentLikeLog(cxt, extractContentItem, false);
                        dataToServerList.add("0");
                        break;

                    default:
                        break;
                }

                // The callback updates the item, the listener and the broadcast only for a
                // non-null, successful result that carries data.
                DorlebexApplication.getApplicationInstance().getDorlebexApiManager().changeItemLikeStatus(dataToServerList, new BaseAPIManager.WebServiceResultCallback<LikesStatus>() {

                    @Override
                    public void onResult(WebServiceResult<?> webServiceResult) {
                        if (webServiceResult != null && webServiceResult.getResponseStatus().getIsSuccssesfull() &&
                                webServiceResult.getData() != null) {

                            // The server's returned status decides the outcome, whatever was
                            // requested. A value of 1 means liked, and any other value means not
                            // liked.
                            if ((((LikesStatus) webServiceResult.getData()).getCurrentLikeViewStatus()) == 1) {
                                // on server liked=true
                                contentItem.setIsLiked(true);
                                if (likeStatusChangedListener != null) {
                                    likeStatusChangedListener.onLikeStatusChanged(true, ((LikesStatus) webServiceResult.getData()).getNumOfLikes());
                                }

                            } else {
                                // on server liked=false
                                contentItem.setIsLiked(false);
                                if (likeStatusChangedListener != null) {
                                    likeStatusChangedListener.onLikeStatusChanged(false, ((LikesStatus) webServiceResult.getData()).getNumOfLikes());
                                }
                            }

                            // The like count is stored as the server's string for both outcomes.
                            contentItem.setLikesNumber(((LikesStatus) webServiceResult.getData()).getNumOfLikes());

                            // The broadcast action and the extra key are both the enum constant
                            // name, and the updated item travels as the extra.
                            Intent localBroacastIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_LIKE_STATUS.name());
                            localBroacastIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_LIKE_STATUS.name(), contentItem);
                            LocalBroadcastManager.getInstance(cxt).sendBroadcast(localBroacastIntent);

                        }
                    }

                    // Errors are dropped: the item stays unchanged and the listener is not called.
                    @Override
                    public void onError(String errorMessage) {

                    }

                });


            }
        } else {
            // show GuestMode dialog

            Intent showGuestModeIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
            // Tells the dialog which screen asked and that the trigger was a like.
            showGuestModeIntent.putExtra("CallingScreen", callingScreen);
            showGuestModeIntent.putExtra("Label", "like");
            LocalBroadcastManager.getInstance(cxt).sendBroadcast(showGuestModeIntent);

        }

    }

}
