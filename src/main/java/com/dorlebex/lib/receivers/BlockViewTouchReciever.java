package com.dorlebex.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Passes touch coordinates from the top and bottom blocker views to a listener. Register it with
 * getIntentFilter, and build the matching intent with generateBordcastIntent.
 */
public class BlockViewTouchReciever extends BroadcastReceiver {

    /**
     * Top view has been pressed, intent should contain X and Y coordinated of the event.
     */
    public static final int TOP_BLOCK_VIEW = 0;

    /**
     * Bottom view has been pressed, intent should contain X and Y coordinated of the event.
     */
    public static final int BOTTOM_BLOCK_VIEW = 1;

    /**
     * These keys are shared by generateBordcastIntent and onReceive and must stay identical in
     * both.
     */
    public final static String TOUCH_X_COORD_KEY = "TOUCH_X_COORD_KEY";
    public final static String TOUCH_Y_COORD_KEY = "TOUCH_Y_COORD_KEY";
    public final static String BLOCK_VIEW_TYPE_KEY = "BLOCK_VIEW_TYPE_KEY";
    public final static String BLOCKER_VIEW_TOUCH_ACTION = "BLOCKER_VIEW_TOUCH_ACTION";

    private IonTitleBlockerTouchListener mIonTitleBlockerTouchListener;

    public BlockViewTouchReciever(IonTitleBlockerTouchListener ionTitleBlockerTouchListener) {
        mIonTitleBlockerTouchListener = ionTitleBlockerTouchListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Without a listener or an intent the broadcast is ignored.
        if (mIonTitleBlockerTouchListener != null && intent != null) {

            // Top or lower view has been pressed
            int xCoord = intent.getIntExtra(TOUCH_X_COORD_KEY, 0);
            // Missing coordinates default to 0, which cannot be told apart from a touch at the
            // origin.
            int yCoord = intent.getIntExtra(TOUCH_Y_COORD_KEY, 0);
            // A missing type defaults to the top view, so an intent without a type is reported as
            // a top touch.
            int blockerViewType = intent.getIntExtra(BLOCK_VIEW_TYPE_KEY, TOP_BLOCK_VIEW);

            // Any type other than TOP_BLOCK_VIEW or BOTTOM_BLOCK_VIEW is dropped without a
            // callback.
            if (blockerViewType == TOP_BLOCK_VIEW) {
                mIonTitleBlockerTouchListener.onTopBlockerViewTouch(xCoord,yCoord);
            }
            else if (blockerViewType == BOTTOM_BLOCK_VIEW) {
                mIonTitleBlockerTouchListener.onBottomBlockerViewTouch(xCoord, yCoord);
            }
        }
    }

    /***
     * Create the 'system' broadcast intent that would be handled by this reviever.
     *
     * @param blockerViewType - determine which blocker view sent the intent.
     * @param xCoord - X event coordinate.
     * @param yCoord - Y event coordinate.
     *
     * @return the broadcast intent
     */
    public static Intent generateBordcastIntent(int blockerViewType, int xCoord, int yCoord) {
        // This action must match the one added in getIntentFilter, or the receiver never gets the
        // intent.
        Intent intent = new Intent(BLOCKER_VIEW_TOUCH_ACTION);

        intent.putExtra(TOUCH_X_COORD_KEY,xCoord);
        intent.putExtra(TOUCH_Y_COORD_KEY,yCoord);
        intent.putExtra(BLOCK_VIEW_TYPE_KEY, blockerViewType);

        return intent;
    }

    /***
     * Get the 'system' filter that would be listened and handled by this reviever.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BLOCKER_VIEW_TOUCH_ACTION);

        return intentFilter;
    }

    public interface IonTitleBlockerTouchListener {

        /**
         * Handle touch events from the top application bar.
         *
         * @param xCoord - X event coordinate.
         * @param yCoord - Y event coordinate.
         */
        public void onTopBlockerViewTouch(int xCoord, int yCoord);


        /**
         * Handle touch events from the bottom application bar.
         *
         * @param xCoord - X event coordinate.
         * @param yCoord - Y event coordinate.
         */
        public void onBottomBlockerViewTouch(int xCoord, int yCoord);
    }
}
