/*
 * Fills a RecyclerView grid with ApplicationData entries and turns taps on them into listener
 * callbacks. Each bind sizes the cell from the screen size class and orientation, then sets the
 * name, icon, download badge and new-app flag, and logs a one-time impression for promoted
 * entries. setContent replaces the backing list, while addPromotedApps first strips earlier
 * promoted and NONE_APP entries and splices three promoted lists around the preloaded apps. Taps
 * share one lock flag, mIsItemClickMode, which blocks further taps until the post-animation
 * runnable or a fallback runnable clears it.
 */
package com.dorlebex.ui.adapters.desktop;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dorlebex.R;
import com.dorlebex.application.AppsEngine;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceAppManager;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.custom_views.KenBurnsView;
import com.dorlebex.ui.custom_views.MaskableFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter itself is the click listener for every item's root view and finds the tapped holder
 * through the view's tag.
 */
public class LobbyRecycleViewAdapter extends RecyclerView.Adapter<LobbyRecycleViewAdapter.ViewHolder>
        implements View.OnClickListener {

    private final String TAG = LobbyRecycleViewAdapter.class.getSimpleName();

    /**
     * Delay in milliseconds for the fallback release of the click lock; each tap reposts it, so it
     * fires this long after the last tap unless onAnimationEnd cancels it first.
     */
    private static final int CLICK_MODE_DURATION = 3000;

    private Context mContext;
    private LobbyGridViewAdapterListener mLobbyGridViewAdapterListener;
    private PackageManager packageManager;
    /**
     * Set once in the constructor and read only when deciding the download badge for the store
     * package.
     */
    private boolean isInnerDorlebexStore = false;
    /**
     * True while a tap is being handled; onClick ignores taps until one of the two release
     * runnables sets it back to false.
     */
    private boolean mIsItemClickMode = false;
    /**
     * Bound to the main looper and used for the 2-second lock release after the click animation
     * ends.
     */
    private Handler mHandler;
    /**
     * Package name to string resource id; listed packages show the localized resource instead of
     * ApplicationData.getName().
     */
    private HashMap<String, Integer> keyNameMap = new HashMap<>();
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * running the constructor; that thread must have a Looper or construction throws.
     */
    private Handler clickModeLockReleaseHandler;
    private Runnable clickModeLockReleaseRunnable;
    /**
     * Entries already reported as impressions; cleared on every setContent call, so each new load
     * reports its promoted entries again.
     */
    private ArrayList<ApplicationData> mImpressionsArrayList;
    /**
     * Backing list for positions; getDataList hands out this same instance, so changes made
     * through it bypass the notify calls.
     */
    private ArrayList<ApplicationData> mContent;

    public LobbyRecycleViewAdapter(Context context) {

        mContext = context;

        packageManager = mContext.getPackageManager();

        mImpressionsArrayList = new ArrayList<ApplicationData>();
        mContent = new ArrayList<ApplicationData>();

        mHandler = new Handler(Looper.getMainLooper());

        clickModeLockReleaseHandler = new Handler();
        clickModeLockReleaseRunnable = new Runnable() {
            @Override
            public void run() {
                mIsItemClickMode = false;
            }
        };

        if (DeviceAppManager.getDorlebexStoreTypeExists(mContext) == DeviceAppManager.DORLEBEX_STORE_TYPE.INNER_ACTIVITY) {
            isInnerDorlebexStore = true;
        }

        initKeyNameMap();
    }

    private void initKeyNameMap() {
        keyNameMap.put("com.dorlebex.store", R.string.StoreAppName);
        keyNameMap.put("com.dorlebex.apps.videos", R.string.VideosAppName);
        keyNameMap.put("com.dorlebex.apps.online_games", R.string.GamesAppName);
        keyNameMap.put("com.dorlebex.apps.browser", R.string.BrowserAppName);
        keyNameMap.put("com.dorlebex.apps.wallpapers", R.string.WallpapersAppName);
        keyNameMap.put("com.dorlebex.apps.camera", R.string.CameraAppName);
        keyNameMap.put("com.dorlebex.apps.gallery", R.string.GalleryAppName);
    }

    /**
     * Synchronized on the same monitor as addPromotedApps, so a rebuild and its replacement of
     * mContent run under one lock. A null argument leaves the list unchanged but still clears the
     * impression record.
     */
    public void setContent(ArrayList<ApplicationData> content) {
        synchronized (LobbyRecycleViewAdapter.this) {
            synchronized (LobbyRecycleViewAdapter.this) {
                mImpressionsArrayList.clear();
                if (content != null) {
                    // From an empty list the new rows are announced as insertions, e.g. going from
                    // 0 to 12 items notifies inserted (0, 12) and then changed (0, 12); a list
                    // that already had rows gets a full refresh instead.
                    if (mContent.isEmpty()) {
                        mContent.clear();
                        mContent.addAll(content);
                        notifyItemRangeInserted(0, getItemCount());
                        notifyItemRangeChanged(0, getItemCount());
                    } else {
                        mContent.clear();
                        mContent.addAll(content);
                        notifyDataSetChanged();
                    }

                }
            }
        }
    }


    /**
     * The contains check relies on ApplicationData.equals, but the replacement slot is found by
     * package name: the first entry with an equal package name is swapped in place and only that
     * row is redrawn, e.g. a match at index 4 is removed, the new object is inserted at 4, and
     * notifyItemChanged(4) runs. If no package name matches, nothing changes.
     */
    public void refreshOneItem(ApplicationData applicationData) {
        if (applicationData != null && mContent != null && mContent.contains(applicationData)) {
            for (int i = 0; i < mContent.size(); i++) {
                ApplicationData data = mContent.get(i);
                if (data.getPackageName() != null && data.getPackageName().equals(applicationData.getPackageName())) {
                    final int pos = i;
                    mContent.remove(data);
                    mContent.add(pos, applicationData);
                    notifyItemChanged(pos);
                    break;
                }
            }
        }
    }

    public synchronized void addPromotedApps(ArrayList<ApplicationData> leadingPromotedApps,
                                             ArrayList<ApplicationData> inBoundPromotedApps,
                                             ArrayList<ApplicationData> trailingPromotedApps) {

        addPromotedAppsFixed(leadingPromotedApps,
                inBoundPromotedApps,
                trailingPromotedApps);
    }

    /**
     * Builds leading + preloaded + in-bound + lobby + trailing, and only when the session has an
     * active kid id; otherwise the adapter keeps its current content. Example: cleaned [P1, P2,
     * L1, L2] with two preloaded apps, leading [A], in-bound [B] and trailing [C] gives [A, P1,
     * P2, B, L1, L2, C].
     */
    private void addPromotedAppsFixed(ArrayList<ApplicationData> inLeadingPromotedApps,
                                      ArrayList<ApplicationData> inBoundPromotedApps,
                                      ArrayList<ApplicationData> inTrailingPromotedApps) {

        ArrayList<ApplicationData> cleanedAppsArray = removeOldPromotedApps();

        if (DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID() != null) {

            List<ApplicationData> preloaded = null;
            List<ApplicationData> lobby = null;
            ArrayList<ApplicationData> leadingPromotedArray = null;
            ArrayList<ApplicationData> trailingPromotedArray = null;
            ArrayList<ApplicationData> mixedArray = null;

            // If the reported preloaded count exceeds the cleaned list size, preloaded stays null
            // and the in-bound apps are dropped, because the mixed branch below requires it.
            int numberOfPreloadedApps = AppsEngine.getNumberOfPreloadedApps(cleanedAppsArray);
            if (cleanedAppsArray.size() >= numberOfPreloadedApps) {
                // Both sublists are views over cleanedAppsArray; their elements are copied out by
                // addAll before anything else touches that list.
                preloaded = cleanedAppsArray.subList(0, numberOfPreloadedApps);
                lobby = cleanedAppsArray.subList(numberOfPreloadedApps, cleanedAppsArray.size());
            }

            if (inBoundPromotedApps != null && !inBoundPromotedApps.isEmpty() && preloaded != null) {
                mixedArray = new ArrayList<ApplicationData>();
                mixedArray.addAll(preloaded);
                mixedArray.addAll(inBoundPromotedApps);
                mixedArray.addAll(lobby);
            } else {
                // Without in-bound apps the mixed array is the cleaned list itself, a fresh copy
                // made by removeOldPromotedApps, so aliasing it cannot alter mContent.
                mixedArray = cleanedAppsArray;
            }

            if (inLeadingPromotedApps != null && !inLeadingPromotedApps.isEmpty()) {
                leadingPromotedArray = new ArrayList<ApplicationData>();
                leadingPromotedArray.addAll(inLeadingPromotedApps);
                leadingPromotedArray.addAll(mixedArray);
            } else {
                leadingPromotedArray = mixedArray;
            }

            if (inTrailingPromotedApps != null && !inTrailingPromotedApps.isEmpty()) {
                trailingPromotedArray = new ArrayList<ApplicationData>();
                trailingPromotedArray.addAll(leadingPromotedArray);
                trailingPromotedArray.addAll(inTrailingPromotedApps);
            } else {
                trailingPromotedArray = leadingPromotedArray;
            }

            // setContent copies the elements into mContent, so none of the intermediate lists stay
            // referenced by the adapter.
            setContent(trailingPromotedArray);
        }
    }

    private ArrayList<ApplicationData> removeOldPromotedApps() {
        return removeOldPromotedAppsFixed();
    }

    /**
     * Copies mContent and drops every PROMOTED and NONE_APP entry, so promoted apps are never
     * stacked on top of an older batch. After each removal the scan restarts from index 0: [A, P,
     * B, N] loses P, restarts, loses N, restarts, finds nothing and returns [A, B]. Null entries
     * are kept, and an empty mContent yields an empty list.
     */
    private ArrayList<ApplicationData> removeOldPromotedAppsFixed() {
        ArrayList<ApplicationData> roughList = new ArrayList<ApplicationData>();
        boolean isReschedule = true;

        if (mContent != null && !mContent.isEmpty()) {
            roughList.addAll(mContent);
            while (isReschedule) {
                isReschedule = false;
                for (int i = 0; i < roughList.size() && !isReschedule; i++) {
                    ApplicationData data = roughList.get(i);
                    if (data != null && (data.getAppSource() == ApplicationData.APP_SOURCE.PROMOTED || data.getAppSource() == ApplicationData.APP_SOURCE.NONE_APP)) {
                        roughList.remove(data);
                        isReschedule = true;
                    }
                }
            }
        }
        return roughList;
    }

    /**
     * Holders are recycled, so each branch first clears whatever the other kind of item left
     * behind. Entries with a content item get the animated promoted image and an emptied plain
     * icon. Other entries have the promoted image, its animation, the mask and the background
     * cleared. Preloaded ones then load their icon identifier as a URI, and installed ones take
     * their own launcher icon.
     */
    private void loadAppIcon(ViewHolder viewHolder, ApplicationData curApplicationData) {
        if (curApplicationData.getContentItem() != null) { //Promoted App
            createPromotedAppIcon(viewHolder, curApplicationData);
            if (viewHolder.mAppIcon != null) {
                viewHolder.mAppIcon.setImageURI("");
                viewHolder.mAppIcon.setController(null);
            }
        } else {
            //clear kenBurns
            viewHolder.mPromotedIcon.getImageView().clearAnimation();
            viewHolder.mPromotedIcon.getImageView().setImageURI("");
            viewHolder.mPromotedIcon.getImageView().setController(null);
            viewHolder.mMaskableFrameLayout.setVisibility(View.INVISIBLE);
            viewHolder.mBackgroundIcon.setVisibility(View.INVISIBLE);

            if (curApplicationData.getIsPreloaded()) { //Preloaded App
                Uri image = GeneralUtils.prepareCorrectUri(curApplicationData.getIconIdentifier());
                if (viewHolder.mAppIcon != null) {
                    viewHolder.mAppIcon.setImageURI(image);
                }
            } else {
                try {
                    // Installed apps use their own launcher icon at xxxhigh density. If the
                    // package or icon cannot be read, the view is left empty.
                    viewHolder.mAppIcon.setImageURI("");
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(curApplicationData.getPackageName(), PackageManager.GET_META_DATA);
                    Resources resources = packageManager.getResourcesForApplication(curApplicationData.getPackageName());
                    if (resources != null && applicationInfo.icon != 0) {
                        try {
                            Drawable cIco = resources.getDrawableForDensity(applicationInfo.icon, DisplayMetrics.DENSITY_XXXHIGH);
                            viewHolder.mAppIcon.setImageDrawable(cIco);
                        } catch (Resources.NotFoundException e) {
                            // Icon not found, leave the image empty
                        }
                    }
                } catch (Exception ex) {
                    // Application info not available, leave the image empty
                }
            }
        }
        // Items with a typed content item show their secondary thumbnail as the badge; APP items
        // without a thumbnail fall back to the standard download icon.
        if (curApplicationData.getContentItem() != null &&
                curApplicationData.getContentItem().getContentType() != null) {
            viewHolder.mDownloadIndicaton.setVisibility(View.VISIBLE);
            viewHolder.mDownloadIndicaton.setImageURI(GeneralUtils.prepareCorrectUri(curApplicationData.getContentItem().getSecondaryThumbURL()));
            if (curApplicationData.getContentItem().getContentType() == ContentRequestAttr.CONTENT_TYPE.APP && curApplicationData.getContentItem().getSecondaryThumbURL() == null) {
                viewHolder.mDownloadIndicaton.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.download_indication_icon));
            }
        } else {
            // Everything else decides the badge from whether the package has a launch intent.
            checkForAppInstallStateAndShowTheDownloadIconIfNeeded(curApplicationData, viewHolder);
        }
    }

    public void setLobbyGridViewAdapterListener(LobbyGridViewAdapterListener inLobbyGridViewAdapterListener) {
        this.mLobbyGridViewAdapterListener = inLobbyGridViewAdapterListener;
    }

    /**
     * With no launch intent, the store shows the download icon only when it is not the inner store
     * activity, packages containing com.dorlebex.apps show nothing, and any other package shows it.
     * Installed packages never show it.
     */
    private void checkForAppInstallStateAndShowTheDownloadIconIfNeeded(ApplicationData curApplicationData, ViewHolder holder) {
        if (DeviceUtils.getLaunchIntentForPackageName(mContext, curApplicationData.getPackageName()) == null) {
            if (curApplicationData.getPackageName().contains("com.dorlebex.store")) {
                if (isInnerDorlebexStore) {
                    holder.mDownloadIndicaton.setVisibility(View.INVISIBLE);
                } else {
                    holder.mDownloadIndicaton.setVisibility(View.VISIBLE);
                    holder.mDownloadIndicaton.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.download_indication_icon));
                }
            } else if (!curApplicationData.getPackageName().contains("com.dorlebex.apps")) {
                holder.mDownloadIndicaton.setVisibility(View.VISIBLE);
                holder.mDownloadIndicaton.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.download_indication_icon));
            } else {
                holder.mDownloadIndicaton.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.mDownloadIndicaton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Column count by screen size class: normal is 3 portrait / 5 landscape, xlarge is 5 / 8, and
     * every other class is 4 / 6. The cell side is the DeviceUtils screen size divided by that
     * count. For 1080 and 3 columns the cell is 360, a preloaded icon is 288, a promoted icon is
     * 244 with a 244x228 mask, a regular icon is 198 and the badge is 108.
     */
    private void fixItemSize(ViewHolder viewHolder, ApplicationData applicationData) {
        int numCol;
        if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numCol = 5;
            } else {
                numCol = 3;
            }
        } else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numCol = 8;
            } else {
                numCol = 5;
            }
        } else {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numCol = 6;
            } else {
                numCol = 4;
            }
        }

        final int idealItemSize = DeviceUtils.getScreenSize(mContext, true) / numCol;
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) viewHolder.mRootView.getLayoutParams();
        // Only the width is compared, but width and height are always written together, which
        // keeps the cell square.
        if (layoutParams.width != idealItemSize) {
            layoutParams.width = idealItemSize;
            layoutParams.height = idealItemSize;
        }

        //Fix items sizes
        int idealIconSize = -1;
        int idealIndicationSize = -1;
        RelativeLayout.LayoutParams curIconLayoutParams = (RelativeLayout.LayoutParams) viewHolder.mAppIcon.getLayoutParams();
        if (applicationData.getIsPreloaded()) { //Preloaded apps
            idealIconSize = (int) (idealItemSize * 0.8f);
        } else {
            if (applicationData.getAppSource() == ApplicationData.APP_SOURCE.PROMOTED ||
                    applicationData.getAppSource() == ApplicationData.APP_SOURCE.NONE_APP) { //Promoted apps
                idealIconSize = (int) (idealItemSize * 0.68f);
                // The mask frame gets its own params on every promoted bind, with the height about
                // 94% of the width, centered in the cell.
                RelativeLayout.LayoutParams promotedIconLayoutParams = new RelativeLayout.LayoutParams(idealIconSize, (int) ((double) idealIconSize * 0.9381));
                promotedIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                viewHolder.mMaskableFrameLayout.setLayoutParams(promotedIconLayoutParams);

            } else { //Non promoted apps
                idealIconSize = (int) (idealItemSize * 0.55f);
                // Margins on LayoutParams are raw pixels, so this offset does not scale with
                // density.
                curIconLayoutParams.bottomMargin = 5;
            }
        }

        // The update happens only when neither dimension already equals the ideal size, and it
        // writes both so the icon stays square.
        if (curIconLayoutParams.width != idealIconSize && curIconLayoutParams.height != idealIconSize) {
            curIconLayoutParams.width = idealIconSize;
            curIconLayoutParams.height = idealIconSize;
        }

        RelativeLayout.LayoutParams indicationLayoutParams = (RelativeLayout.LayoutParams) viewHolder.mDownloadIndicaton.getLayoutParams();
        // The badge is always 30% of the cell side, whatever the item type.
        idealIndicationSize = (int) (idealItemSize * 0.3f);

        if (indicationLayoutParams.width != idealIndicationSize) {
            indicationLayoutParams.width = idealIndicationSize;
            indicationLayoutParams.height = idealIndicationSize;
        }
    }

    @Override
    public int getItemCount() {
        return mContent != null ? mContent.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.desktop_gridview_item_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.mRootView.setOnClickListener(this);
        holder.mRootView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding order matters only for the impression, which is logged before any view work. A
        // null entry leaves the recycled holder showing its previous content.
        ApplicationData curApplicationData = mContent.get(position);
        if (curApplicationData != null) {
            sendImpression(curApplicationData);
            fixItemSize(holder,curApplicationData);
            setAppName(holder, curApplicationData);
            loadAppIcon(holder, curApplicationData);
            markAsNewIfNeeded(holder, curApplicationData);
        }
    }

    /**
     * Only PROMOTED or NONE_APP entries not yet recorded are reported, and only while
     * DesktopFlowFragment.sCurrentSelectedPage is 1. Entries bound on other pages are not recorded
     * and are reported later when bound again on that page. Each report writes a log event and, if
     * the content item has an impression URL, fires an asynchronous GET to it.
     */
    private void sendImpression(ApplicationData curApplicationData) {
        if (curApplicationData != null && (curApplicationData.getAppSource() == ApplicationData.APP_SOURCE.PROMOTED ||
                curApplicationData.getAppSource() == ApplicationData.APP_SOURCE.NONE_APP) && (mImpressionsArrayList != null &&
                !mImpressionsArrayList.contains(curApplicationData))) {
            if (DesktopFlowFragment.sCurrentSelectedPage == 1) { //First inner home page
                mImpressionsArrayList.add(curApplicationData);
                AppLogger.printDebbugLog(TAG, ">>>>IMPRESSION: " + curApplicationData.getName());
                //log event
                LogEventHelperTypeEvent.sendPromotedAppImpressionLog(mContext, curApplicationData);
                if(curApplicationData.getContentItem() != null && curApplicationData.getContentItem().getImpUrl() != null){
                    BaseConnectionClient.makeAsyncGet(curApplicationData.getContentItem().getImpUrl(),null);
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space, so the cell layout does not shift
     * between items.
     */
    private void markAsNewIfNeeded(ViewHolder holder, ApplicationData curApplicationData) {
        if (curApplicationData.getIsNewApp()) {
            holder.mNewAppIndicaton.setVisibility(View.VISIBLE);
        } else {
            holder.mNewAppIndicaton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The name is cleared first so a recycled holder never keeps the previous item's text; an
     * entry with a null package name stays blank even if it has a name. Mapped packages pass a
     * resource id to setText, which resolves the localized string.
     */
    private void setAppName(ViewHolder holder, ApplicationData curApplicationData) {
        holder.mAppName.setText("");
        if (curApplicationData.getPackageName() != null) {
            if (keyNameMap.containsKey(curApplicationData.getPackageName())) {
                holder.mAppName.setText(keyNameMap.get(curApplicationData.getPackageName()));
            } else {
                holder.mAppName.setText(curApplicationData.getName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The fallback release is reposted on every tap, including ignored ones, so rapid taps
        // keep pushing it back: taps at 0 s and 2.5 s move the release to 5.5 s unless
        // onAnimationEnd cancels it.
        if(clickModeLockReleaseHandler != null && clickModeLockReleaseRunnable != null) {
            clickModeLockReleaseHandler.removeCallbacks(clickModeLockReleaseRunnable);
            clickModeLockReleaseHandler.postDelayed(clickModeLockReleaseRunnable, CLICK_MODE_DURATION);
        }

        if (!mIsItemClickMode) {
            mIsItemClickMode = true;
            ViewHolder holder = (ViewHolder) v.getTag();
            // getAdapterPosition returns -1 while the item is waiting for a layout pass, so the
            // older getPosition value is used then.
            int position = holder.getAdapterPosition();
            if(position == -1){
                position = holder.getPosition(); //For backward support
            }
            performClick(v,position);
        }
    }

    /**
     * Inner rather than static because the constructor needs the adapter's context to load the
     * typeface.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mRootView;
        private MaskableFrameLayout mMaskableFrameLayout;
        private KenBurnsView mPromotedIcon;
        private ImageView mBackgroundIcon;
        private SimpleDraweeView mAppIcon;
        private SimpleDraweeView mDownloadIndicaton;
        private ImageView mNewAppIndicaton;
        private TextView mAppName;

        public ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;

            mMaskableFrameLayout = (MaskableFrameLayout) mRootView.findViewById(R.id.frm_mask_animated);
            mPromotedIcon = (KenBurnsView) mRootView.findViewById(R.id.KenBurnsView);
            mBackgroundIcon = (ImageView) mRootView.findViewById(R.id.AppBackgroundImageView);
            mAppIcon = (SimpleDraweeView) mRootView.findViewById(R.id.AppIconImageView);
            mDownloadIndicaton = (SimpleDraweeView) mRootView.findViewById(R.id.DownloadIndicationImageView);
            mNewAppIndicaton = (ImageView) mRootView.findViewById(R.id.NewAppIndicationImageView);
            mAppName = (TextView)  mRootView.findViewById(R.id.AppNameTextView);
            mAppName.setTypeface(FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
        }

        /**
         * Returns {width, height, x, y} in screen pixels; the values are only meaningful once the
         * item has been laid out.
         */
        public int[] getViewSizeAndLocationOnScreen() {

            int[] coordinatesOnScreen = new int[2];
            mRootView.getLocationOnScreen(coordinatesOnScreen);
            int[] sizeAndLocationOnScreen = new int[] {
                    mRootView.getWidth(), mRootView.getHeight(), coordinatesOnScreen[0], coordinatesOnScreen[1]};
            return sizeAndLocationOnScreen;
        }
    }



    /**
     * The item is captured before the animation, so the listener gets the object that was tapped
     * even if the list changes while it plays. When the animation ends the listener runs, the
     * 3-second fallback is cancelled, and the lock is released 2 seconds later on the main looper.
     * Out-of-range positions do nothing and leave any lock as it was.
     */
    private void performClick(final View view, final int position) {
        if (position != -1 && mContent.size() > position) {
            final ApplicationData applicationData = mContent.get(position);

            // The click sound plays only for packages starting with com.dorlebex.
            if(applicationData.getPackageName() != null && applicationData.getPackageName().startsWith("com.dorlebex")){
                DorlebexApplication.getApplicationInstance().getAppSoundManager().playSound(R.raw.bubble_click);
            }

            AnimationHelper.animateView(view, new ItemClickAnimation(), new ViewAnimationListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    if(mLobbyGridViewAdapterListener != null && position != -1) {
                        mLobbyGridViewAdapterListener.onAppClick(applicationData, position);
                    }

                    //cancel click mode runnable
                    if(clickModeLockReleaseHandler != null && clickModeLockReleaseRunnable != null) {
                        clickModeLockReleaseHandler.removeCallbacks(clickModeLockReleaseRunnable);
                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsItemClickMode = false;
                        }
                    }, 2000);
                }
            });
        }
    }

    /**
     * Both bounds are inclusive and must be below the list size. With 10 items, (2, 5) returns
     * items 2 through 5 through subList(2, 6), while (2, 10) returns an empty list. A start
     * greater than end makes subList throw, which is logged and gives an empty list. A successful
     * result is a view backed by mContent, not a copy.
     */
    public List<ApplicationData> getContent(int start, int end) {
        List<ApplicationData> list = new ArrayList<>();

        if(start >= 0 && end >= 0) {
            try {
                if(mContent != null && mContent.size() > start && mContent.size() > end) {
                    // Since size > end was just checked, size >= end + 1 always holds here, so end
                    // becomes end + 1.
                    end = mContent.size() >= end + 1 ? end + 1 : end;
                    list = mContent.subList(start, end);
                }
            }
            catch (Exception exc) {
                AppLogger.printErrorLog(TAG, "Error when trying to get sub list: " + exc.getMessage());
            }
        }

        return list;
    }

    /**
     * Builds a Fresco request from the icon identifier and reuses the holder's existing
     * controller. The Ken Burns animation starts only when a final image with non-null info
     * arrives, so a failed load leaves it still. The mask frame is shown immediately, before the
     * image finishes loading.
     */
    private void createPromotedAppIcon(final ViewHolder viewHolder, ApplicationData inAppData) {
        ControllerListener kenBurnsAnimationListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    ImageInfo imageInfo,
                    Animatable animatable) {
                if (imageInfo != null) {
                    viewHolder.mPromotedIcon.startKenBurnsAnimation();
                }
            }

            @Override
            public void onSubmit(String id, Object callerContext) {
                super.onSubmit(id, callerContext);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
            }
        };

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(inAppData.getIconIdentifier()))
                .build();

        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(viewHolder.mPromotedIcon.getImageView().getController())
                .setControllerListener(kenBurnsAnimationListener)
                .build();

        viewHolder.mPromotedIcon.getImageView().setController(controller);
        viewHolder.mMaskableFrameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called once per accepted tap, after the click animation has finished.
     */
    public interface LobbyGridViewAdapterListener {
        void onAppClick(ApplicationData applicationData, int position);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<ApplicationData> getDataList() {
        return mContent;
    }


    /**
     * Goes straight to performClick, skipping the lock check in onClick; the lock is still cleared
     * 2 seconds after the animation ends.
     */
    public void performManualClick(ViewHolder holder, int position) {
        performClick(holder.mRootView,position);
    }
}
