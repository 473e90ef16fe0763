/*
 * Drives a search screen made of a large animated search button with two wave backgrounds, a
 * message bubble, a search bar and a grid of results. All of these are wired into one
 * SearchFragmentLogics instance, which receives the views, adapter and loading dialog and reports
 * back through a listener that updates the top bar title, shows a toast and sends log events.
 * Clicks on result tiles are logged and then dispatched by content type to
 * ContentItemAndGalleryClickHelper. The last term, the results, the content type and an
 * item-clicked flag live in static fields, so onResume can restore the previous results after an
 * opened item returns. Each resume also checks the record-audio permission and points the user to
 * app settings once it has been permanently declined.
 */
package com.dorlebex.ui.activities.main_activity.fragments.search_fragment;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.permissions_managment.PermissionsInfoDialog;
import com.dorlebex.permissions_managment.PermissionsManager;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ContentItemAndGalleryClickHelper;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.custom_views.html_video_player.logics.RELATED_CONTENT_CONTAINER_TYPE;
import com.dorlebex.ui.custom_views.html_video_player.logics.RelatedContentListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class SearchFragment extends BaseFragment {

    public static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Used as both the shared-preferences key and the stored value; only whether a value exists is
     * ever read back.
     */
    public static final String SEARCH_FRAGMENT_PERMISSION_FLAG = "SearchFragmentPermission";

    private View mRootView;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private SearchContentRecycleViewAdapter mAdapter;
    /**
     * Static, so the saved results outlive this instance and any recreated instance in the same
     * process; onPause writes it and onResume reads it.
     */
    private static ArrayList<ContentItem> mContent;
    /**
     * Static; setFragmentData sets it and initFragment defaults it to ALL. It reaches
     * SearchFragmentLogics only when that object is constructed during onCreateView.
     */
    private static ContentRequestAttr.CONTENT_TYPE mContentType;
    private SearchFragmentLogics mSearchFragmentLogics;
    private WaveDrawable mWaveDrawable;
    private WaveDrawable mSecondWaveDrawable;
    private View mStageContainer;
    private View mHomeAnchor;
    private View mShadowView;
    private View mFloatingSearchButtonAnchor;
    private SimpleDraweeView mSeachButtonSimpleDraweeView;
    private View mSearchButtonContainer;
    private SearchLoadingDialog mLoadingDialog;
    private TextView mMessageTextView;
    private View mBubbleContainer;
    private EditText mSearchBarEditText;
    private View mFocusThiefView;
    private Handler mHandler;
    /**
     * Domains of the current results, rebuilt before each item click and passed to the web-site
     * click helper; it stays null until a click happens while the result list is non-empty.
     */
    private ArrayList<String> mAllowedSitesKeyWords;
    private View mSearchEditTextContainer;
    /**
     * Format strings with a slot for the search term, loaded once in initFragment and used for the
     * results and no-results titles.
     */
    private String mTitleResultsFormat;
    private String mTitleNoResultsFormat;
    /**
     * Static; holds the bar text captured in onPause, which onResume puts back together with
     * mContent.
     */
    private static String mSearchTerm;
    /**
     * Static one-shot flag, set just before a result item is opened and cleared on the next
     * onResume.
     */
    private static boolean mIsClickedOnItem;

    /**
     * Start of the current two-second window for the search bar's repeated-tap check, used
     * together with mSearchBarClickedCount below.
     */
    private long mFirstSearchBarClickedTime;
    private int mSearchBarClickedCount;
    /**
     * One-shot switch read by showPermissionDialogIfNeeded: when true, the next check is skipped
     * and the flag is cleared.
     */
    private boolean mIsNeedToIgnorePermissionsCheckOnResume;
    /**
     * Kept so onConfigurationChanged can cancel a still-pending orientation callback before
     * posting a new one.
     */
    private Runnable mOrientationChangeRunnable;


    // collect the domains of the current search results as the allowed sites.
    public void extractAllowedKeysSites() {

        // get the current search results.
        ArrayList<ContentItem> items = mSearchFragmentLogics.getContentItems();

        // With null or empty results the previous list, possibly null, is kept rather than
        // cleared.
        if (items != null && !items.isEmpty()) {

            mAllowedSitesKeyWords = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                // One entry per item, in result order, with no de-duplication; two results from
                // one domain add that domain twice.
                mAllowedSitesKeyWords.add(items.get(i).getItemDomain());
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sound pool setup runs on a separate thread, so onCreate returns without waiting for it;
        // onDestroy releases the sounds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SoundUtils.initSoundPool(SearchFragment.this.getContext());
            }
        }).start();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is not attached here because the fragment framework adds the returned view to
        // the container itself.
        mRootView = inflater.inflate(R.layout.search_fragment_layout, container, false);

        // Must follow the inflation, since every init step looks its views up in mRootView.
        initFragment();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsClickedOnItem) {
            mIsClickedOnItem = false;
            // An empty saved term falls back to the normal resume path, even after an item click.
            if (mSearchTerm == null || mSearchTerm.isEmpty()) {
                mSearchFragmentLogics.onResume();
            } else {
                // we clicked on item, need to show the last search results
                if (mContent == null || mContent.isEmpty()) {
                    mSearchFragmentLogics.onResume();
                } else {
                    // Puts back the previous search state: bar text and results title. It also
                    // hides the button stage and the big button so the result grid is what shows.
                    mSearchBarEditText.setText(mSearchTerm);
                    mTopBar.setTitle(String.format(Locale.getDefault(), mTitleResultsFormat, mSearchTerm));
                    mStageContainer.setVisibility(View.INVISIBLE);
                    mSearchButtonContainer.setVisibility(View.INVISIBLE);
                    // The bar slides out and the saved list goes back to the logics 300 ms later.
                    // For example, term "cats" with 12 saved items shows "cats" in the bar at once
                    // and the 12 results after the delay.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppAnimationUtils.animateTopBarSlideOut(mSearchEditTextContainer, 300);
                            mSearchFragmentLogics.setLastContent(mContent);
                        }
                    }, 300);
                }
            }
        } else {
            mSearchFragmentLogics.onResume();
        }
        // check for permissions.
        AppLogger.printDebbugLog(TAG, "Fragment onResume");
        // Runs on every resume, including the return from the settings screen opened by the
        // permission dialog.
        showPermissionDialogIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Captured on every pause. mContent is nulled first, so an exception from
            // getContentItems leaves no results saved instead of stale ones.
            mSearchTerm = mSearchBarEditText.getText().toString();
            mContent = null;
            if (mSearchTerm != null) {
                mContent = mSearchFragmentLogics.getContentItems();
            }
            mSearchFragmentLogics.onPause();
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to onPause: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundUtils.releaseSounds();
        // Passing null removes every pending runnable, such as the delayed resume restore and the
        // orientation callback, so none of them runs after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Init fragment and the view's elements.
     */
    private void initFragment() {
        // Only applies when no type has been set yet; because the field is static, a value set
        // earlier in the process is kept.
        if (mContentType == null) {
            mContentType = ContentRequestAttr.CONTENT_TYPE.ALL;
        }
        mTitleResultsFormat = getString(R.string.SearchResultsFormat);
        mTitleNoResultsFormat = getString(R.string.SearchNoResultsFormat);
        // Created on the main thread during onCreateView, so the runnables posted to it run on the
        // main thread.
        mHandler = new Handler();
        initTopBar();
        initLoadingDialog();
        initSearchButtonBackground();
        initSearchIcon();
        initSearchButton();
        initSearchEditText();
        initMessageBubble();
        initFloatingSearchButton();
        initRecyclerView();
        // Must come after the views, adapter and dialog above exist, because they are all passed
        // to the SearchFragmentLogics constructor; done earlier, it would receive nulls.
        initSearchFragmentLogics();
        // Needs the button container, shadow, button image, stage, bubble and home anchor found by
        // the earlier steps. It also replaces the bubble top margin set in initMessageBubble.
        applaySearchButtonLayoutParams();
        // The container is only used inside listener callbacks and the delayed resume runnable, so
        // finding it last is enough.
        initSearchContainer();
    }

    private void initSearchContainer() {
        mSearchEditTextContainer = mRootView.findViewById(R.id.SearchEditTextContainer);
    }

    private void initTopBar() {
        mTopBar = (TopBar) mRootView.findViewById(R.id.SearchFragmentTopBar);
        mTopBar.initTopBar(getContext(), TopBar.TOP_BAR_TYPE.SEARCH_APP);
        mTopBar.setTitle(getString(R.string.SearchFragmentTitle));
        mTopBar.setIcon(R.drawable.search_icon);
        mTopBar.setOnTopBarListener(new TopBar.OnTopBarListener() {
            @Override
            public void onClick(TopBar.TOP_BAR_ACTION topBarAction) {
                if (topBarAction == TopBar.TOP_BAR_ACTION.GO_BACK) {
                    // The logics gets the first chance at handling back. Only when it returns
                    // false does the activity handle it, and that step is skipped when the
                    // fragment has no activity.
                    if (!mSearchFragmentLogics.handleBackPressed()) {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                }
            }
        });
    }

    private void initLoadingDialog() {
        mLoadingDialog = new SearchLoadingDialog(getContext());
    }

    private void initSearchButtonBackground() {
        // Every size below is a dp value converted to pixels, multiplied by this factor and
        // truncated to int.
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());

        mStageContainer = mRootView.findViewById(R.id.SearchButtonBackgroundContainer);
        View backgroundImageView = mRootView.findViewById(R.id.SearchButtonBackgroundImageView);
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) backgroundImageView.getLayoutParams();
        layoutParams.width = (int)
                (ScreenUtils.dpTOpx(getContext(), 453) * scaleFactor);
        layoutParams.height = (int)
                (ScreenUtils.dpTOpx(getContext(), 453) * scaleFactor);

        View secondWaveView = mRootView.findViewById(R.id.SecondWaveView);
        FrameLayout.LayoutParams secondWaveLayoutParams =
                (FrameLayout.LayoutParams) secondWaveView.getLayoutParams();
        secondWaveLayoutParams.width = (int)
                (ScreenUtils.dpTOpx(getContext(), 453) * scaleFactor);
        secondWaveLayoutParams.height = (int)
                (ScreenUtils.dpTOpx(getContext(), 453) * scaleFactor);


        // Half of the 453 dp side, so the wave fits the square view. The cast happens before the
        // division, so this is integer division; for example, 907 px gives a radius of 453.
        int radius = (int)
                (ScreenUtils.dpTOpx(getContext(), 453) * scaleFactor) / 2;


        // Two separate drawables with the same colour and radius, so each view has its own
        // drawable and its own state.
        mWaveDrawable = new WaveDrawable(
                getResources().getColor(R.color.SpeakerWave), radius);
        mWaveDrawable.setWaveInterpolator(new LinearInterpolator());
        mWaveDrawable.setAlphaInterpolator(new AccelerateInterpolator());

        mSecondWaveDrawable = new WaveDrawable(
                getResources().getColor(R.color.SpeakerWave), radius);
        mSecondWaveDrawable.setWaveInterpolator(new LinearInterpolator());
        mSecondWaveDrawable.setAlphaInterpolator(new AccelerateInterpolator());

        // setBackground exists from API 16 on; older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backgroundImageView.setBackground(mWaveDrawable);
            secondWaveView.setBackground(mSecondWaveDrawable);
        } else {
            backgroundImageView.setBackgroundDrawable(mWaveDrawable);
            secondWaveView.setBackgroundDrawable(mSecondWaveDrawable);
        }
    }

    private void initSearchIcon() {
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        View searchIconImageView = mRootView.findViewById(R.id.SearchIconImageView);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) searchIconImageView.getLayoutParams();
        layoutParams.width = (int)
                (ScreenUtils.dpTOpx(getContext(), 16) * scaleFactor);
        layoutParams.height = (int)
                (ScreenUtils.dpTOpx(getContext(), 16) * scaleFactor);
        layoutParams.rightMargin = (int)
                (ScreenUtils.dpTOpx(getContext(), 28) * scaleFactor);

        // Tapping the icon searches the current bar text; the call differs from the keyboard
        // action only in the last argument to handleSearch.
        searchIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String term = mSearchBarEditText.getText().toString();
                mSearchFragmentLogics.handleSearch(term, false, true);
            }
        });
    }

    private void initSearchButton() {
        mHomeAnchor = mRootView.findViewById(R.id.HomeAnchor);

        mSearchButtonContainer = mRootView.findViewById(R.id.SearchButtonContainer);
        // The whole container takes the click, not only the button image inside it.
        mSearchButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchFragmentLogics.handleSearchButtonClick();
            }
        });

        mShadowView = mRootView.findViewById(R.id.SearchButtonShadow);
        // The shadow starts hidden; the view is still sized later by
        // applaySearchButtonLayoutParams.
        mShadowView.setVisibility(View.INVISIBLE);

        mSeachButtonSimpleDraweeView =
                (SimpleDraweeView) mRootView.findViewById(R.id.SearchButtonSimpleDraweeView);
        mSeachButtonSimpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);


        // The drawable resource id is turned into a URI for Fresco, and autoplay starts an
        // animated image as soon as it loads.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(GeneralUtils.prepareCorrectUri(Integer.valueOf(R.drawable.big_search_button)))
                .build();

        mSeachButtonSimpleDraweeView.setController(controller);
    }

    private void initSearchEditText() {
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        int paddingStart = (int)
                (ScreenUtils.dpTOpx(getContext(), 27) * scaleFactor);
        int paddingEnd = (int)
                (ScreenUtils.dpTOpx(getContext(), 55) * scaleFactor);

        mSearchBarEditText = (EditText) mRootView.findViewById(R.id.SearchBarEditText);
        mSearchBarEditText.setTextSize(ScreenUtils.spTOpx(getContext(),
                16));
        mSearchBarEditText.setPadding(paddingStart, 0, paddingEnd, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                mSearchBarEditText.getLayoutParams();
        layoutParams.width = (int)
                (ScreenUtils.dpTOpx(getContext(), 292) * scaleFactor);
        layoutParams.height = (int)
                (ScreenUtils.dpTOpx(getContext(), 53) * scaleFactor);

        // Runs for any editor action because actionId is not filtered. Returning false lets the
        // framework also apply its default handling of that action.
        mSearchBarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String term = mSearchBarEditText.getText().toString();
                mSearchFragmentLogics.handleSearch(term, false, false);
                return false;
            }
        });

        // Only gaining focus reaches the logics; losing focus is ignored.
        mSearchBarEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mSearchFragmentLogics.handleSearchBarClick();
                }
            }
        });

        mSearchBarEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press stops the default text-selection behaviour from
                // starting.
                return true;
            }
        });

        mSearchBarEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, the first tap after a pause of more than 2 s only opens a new
                // window with the count at 0. Taps two to seven raise it to 1 through 6, and if
                // they land within 2 s of that first tap, the seventh sets the text and resets the
                // window.
                mSearchBarClickedCount++;
                if ((System.currentTimeMillis() - mFirstSearchBarClickedTime) < 2 * 1000) {
                    if (mSearchBarClickedCount > 5) {
                        mFirstSearchBarClickedTime = System.currentTimeMillis();
                        mSearchBarClickedCount = 0;
                        mSearchBarEditText.setText("Banana");
                    }
                } else {
                    mFirstSearchBarClickedTime = System.currentTimeMillis();
                    mSearchBarClickedCount = 0;
                }
            }
        });

        // Returning false from onCreateActionMode aborts the selection action mode; together with
        // the consumed long press, no cut, copy or paste toolbar appears.
        mSearchBarEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });

        // Only looked up and handed to SearchFragmentLogics; this class does nothing else with it.
        mFocusThiefView = mRootView.findViewById(R.id.FocusThiefView);
    }

    private void initMessageBubble() {
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        View messageBubbleImageView = mRootView.findViewById(R.id.MessageBubbleImageView);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) messageBubbleImageView.getLayoutParams();
        layoutParams.width = (int)
                (ScreenUtils.dpTOpx(getContext(), 245) * scaleFactor);
        layoutParams.height = (int)
                (ScreenUtils.dpTOpx(getContext(), 111) * scaleFactor);

        int messagePaddingStartEnd = (int)
                (ScreenUtils.dpTOpx(getContext(), 7) * scaleFactor);
        int messagePaddingTop = (int)
                (ScreenUtils.dpTOpx(getContext(), 3) * scaleFactor);
        int messagePaddingBottom = (int)
                (ScreenUtils.dpTOpx(getContext(), 25) * scaleFactor);
        mMessageTextView = (TextView) mRootView.findViewById(R.id.MessageTextView);
        mMessageTextView.setTypeface(FontManagerUtil.getFont(getContext(),
                FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
        mMessageTextView.setTextSize(ScreenUtils.spTOpx(getContext(),
                28));
        // The bottom padding is larger than the top, which keeps the text clear of the lower part
        // of the bubble image.
        mMessageTextView.setPadding(messagePaddingStartEnd , messagePaddingTop , messagePaddingStartEnd ,
                messagePaddingBottom);
        mBubbleContainer = mRootView.findViewById(R.id.MessageContainer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBubbleContainer.getLayoutParams();
        // Provisional: applaySearchButtonLayoutParams overwrites this margin later in
        // initFragment.
        params.topMargin = (int) (ScreenUtils.dpTOpx(getContext(), 55) * scaleFactor);

        // Tilts the bubble 2.26 degrees counter-clockwise, and it starts hidden.
        mBubbleContainer.setRotation(-2.26F);
        mBubbleContainer.setVisibility(View.INVISIBLE);
    }

    private void initFloatingSearchButton() {
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());

        mFloatingSearchButtonAnchor = mRootView.findViewById(R.id.FloatingSearchButtonAnchor);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mFloatingSearchButtonAnchor.getLayoutParams();
        layoutParams.width = (int)
                (ScreenUtils.dpTOpx(getContext(), 110) * scaleFactor);
        layoutParams.height = (int)
                (ScreenUtils.dpTOpx(getContext(), 110) * scaleFactor);
        int margins = (int)
                (ScreenUtils.dpTOpx(getContext(), 6) * scaleFactor);
        layoutParams.rightMargin = margins;
        layoutParams.bottomMargin = margins;

        // Sized now but hidden, so it takes up its layout space without being shown.
        mFloatingSearchButtonAnchor.setVisibility(View.INVISIBLE);
    }

    private void initRecyclerView() {

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerViewId);

        // Column table: portrait phone 2, portrait tablet 3, landscape phone 3, landscape tablet
        // 4. onConfigurationChanged repeats the same table.
        int deviceOrientation = getResources().getConfiguration().orientation;

        // Check device orientation and number of columns.
        if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // check if needs to show two columns or three columns.
            int spanCount = ScreenUtils.getIsDeviceTablet(getContext()) ?
                    3 :
                    2;

            mGridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        } else {
            // check if needs to show three columns or four columns.
            int spanCount = ScreenUtils.getIsDeviceTablet(getContext()) ?
                    4 :
                    3;

            mGridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        }

        mRecyclerView.setLayoutManager(mGridLayoutManager);

        mAdapter = new SearchContentRecycleViewAdapter(getContext());

        mAdapter.setRelatedContentListener(new RelatedContentListener() {

            @Override
            public void onRelatedContentItemClick(int positionInList) {

                ArrayList<ContentItem> items = mSearchFragmentLogics.getContentItems();

                // Positions are checked against the logics' list, not the adapter. For example,
                // with 5 items, position 5 is ignored.
                if (items != null && !items.isEmpty() && items.size() > positionInList) {

                    // save flag to handle click on item
                    mIsClickedOnItem = true;
                    // The flag is set before the item is opened, so the following onResume
                    // restores these results instead of running the normal resume.
                    ContentItem itemClicked = items.get(positionInList);
                    // call listener we have a click.
                    handleContentItemClick(itemClicked, positionInList);
                }
            }

            @Override
            public void onFirstTimeItemShown(int positionInList,
                                             RELATED_CONTENT_CONTAINER_TYPE containerType) {

                ArrayList<ContentItem> items = mSearchFragmentLogics.getContentItems();

                if (items != null && !items.isEmpty() && items.size() > positionInList) {

                    ContentItem item = items.get(positionInList);

                    // Only promoted items are logged as impressions. The action text uses the enum
                    // name, so a VIDEO item logs "VIDEO Impression".
                    if (item != null && item.getPromotedData() != null) {
                        String action = String.format("%s Impression", item.getContentType().name());
                        LogEventHelperTypeEvent.sendRelatedPromotedAppImpressionLog(getActivity(), item, "Search Fragment Impression",
                                action);
                        if (item.getImpUrl() != null) {
                            // Fire-and-forget GET to the item's impression URL; nothing is done
                            // with its outcome here.
                            BaseConnectionClient.makeAsyncGet(item.getImpUrl(), null);
                        }
                    }
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    private void initSearchFragmentLogics() {
        mSearchFragmentLogics =
                new SearchFragmentLogics(SearchFragment.mContentType,
                        new SearchFragmentLogics.SearchFragmentLogicsListener() {
                    @Override
                    public void onSearchReseted() {

                        // Returns before touching the top bar once the fragment is detached.
                        if (isDetached()) {
                            return;
                        }

                        mTopBar.setTitle(getString(R.string.SearchFragmentTitle));
                        AppAnimationUtils.animateTopBarSlideIn(mSearchEditTextContainer, 300);

                    }

                    @Override
                    public void onSearchResultSuccess(String searchTerm) {

                        mTopBar.setTitle(String.format(Locale.getDefault(), mTitleResultsFormat, searchTerm));
                        AppAnimationUtils.animateTopBarSlideOut(mSearchEditTextContainer, 300);
                    }

                    @Override
                    public void onSearchResultFailed(String searchTerm) {

                        String title = String.format(Locale.getDefault(), mTitleNoResultsFormat, searchTerm);
                        // The same formatted title is shown as a long toast and as the top bar
                        // title.
                        DorlebexApplication.getApplicationInstance().getToastManager().showToast(title, Toast.LENGTH_LONG);
                        mTopBar.setTitle(title);
                        // The search bar slides back in so the term can be edited, unlike the
                        // success path, which slides it out.
                        AppAnimationUtils.animateTopBarSlideIn(mSearchEditTextContainer, 300);
                    }

                    @Override
                    public void sendSearchResultLog(int itemsNumber, String term, boolean isVoice) {
                        sendSearchResultEventLog(itemsNumber, term, isVoice);
                    }

                    @Override
                    public void sendVoiceAnimationClicked() {
                        sendVoiceAnimationClickedEventLog();
                    }
                }, mHomeAnchor, mAdapter, getContext(), mShadowView, mLoadingDialog,
                        mFloatingSearchButtonAnchor, mStageContainer, mFocusThiefView, mSearchButtonContainer,
                        mWaveDrawable, mSecondWaveDrawable, mBubbleContainer, mSearchBarEditText);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        int deviceOrientation = getResources().getConfiguration().orientation;

        // Check device orientation and number of columns.
        if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // check if needs to show two columns or three columns.
            int spanCount = ScreenUtils.getIsDeviceTablet(getContext()) ?
                    3 :
                    2;

            // The layout manager is rebuilt for the new orientation with the same column table as
            // initRecyclerView.
            mGridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        } else {
            // check if needs to show three columns or four columns.
            int spanCount = ScreenUtils.getIsDeviceTablet(getContext()) ?
                    4 :
                    3;

            mGridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        }

        // The field is replaced as well, so prepareAndSendLog reads the visible positions from the
        // manager that is actually attached.
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        applaySearchButtonLayoutParams();

        // Debounce. For example, two changes 100 ms apart cancel the first runnable, and only the
        // second one runs, 300 ms after it was posted.
        mHandler.removeCallbacks(mOrientationChangeRunnable);
        mHandler.postDelayed(mOrientationChangeRunnable = new Runnable() {
            @Override
            public void run() {
                // The fragment may be removed during the 300 ms, so the logics is only called
                // while it is still added and attached.
                if (isAdded() && !isDetached()) {
                    mSearchFragmentLogics.handleOrientationChange();
                }
            }
        }, 300L);
    }

    /**
     * Sizes are reapplied on every orientation; the two branches differ only in the bubble's top
     * margin.
     */
    private void applaySearchButtonLayoutParams() {
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        int deviceOrientation = getResources().getConfiguration().orientation;

        // Check device orientation.
        if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSearchButtonContainer.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(0, 0);
            // The shadow is 265 dp against the button's 250 dp, both centred, so at a scale of 1.0
            // the shadow extends 7.5 dp past the button on each side.
            layoutParams.width = layoutParams.height = (int)
                    (ScreenUtils.dpTOpx(getContext(), 265) * scaleFactor);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mShadowView.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(0, 0);
            layoutParams.width = layoutParams.height = (int)
                    (ScreenUtils.dpTOpx(getContext(), 250) * scaleFactor);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSeachButtonSimpleDraweeView.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mStageContainer.setLayoutParams(layoutParams);

            // update bubble message top margins.
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mBubbleContainer.getLayoutParams();
            int topMarginInDp;
            // Portrait tablets get 110 dp and phones 55 dp; landscape uses -20 dp, which moves the
            // bubble up.
            if(ScreenUtils.getIsDeviceTablet(getContext())) {
                topMarginInDp = 110;
            } else {
                topMarginInDp = 55;
            }
            params.topMargin = (int)
                    (ScreenUtils.dpTOpx(getContext(), topMarginInDp) * scaleFactor);

            layoutParams = new RelativeLayout.LayoutParams(0, 0);
            layoutParams.width = layoutParams.height = (int)
                    (ScreenUtils.dpTOpx(getContext(), 250) * scaleFactor);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The home anchor is given the same size and centre as the button image and is passed
            // to the logics.
            mHomeAnchor.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSearchButtonContainer.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(0, 0);
            layoutParams.width = layoutParams.height = (int)
                    (ScreenUtils.dpTOpx(getContext(), 265) * scaleFactor);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mShadowView.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(0, 0);
            layoutParams.width = layoutParams.height = (int)
                    (ScreenUtils.dpTOpx(getContext(), 250) * scaleFactor);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSeachButtonSimpleDraweeView.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mStageContainer.setLayoutParams(layoutParams);

            // update bubble message top margins.
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mBubbleContainer.getLayoutParams();
            int topMarginInDp = -20;
            params.topMargin = (int)
                    (ScreenUtils.dpTOpx(getContext(), topMarginInDp) * scaleFactor);

            layoutParams = new RelativeLayout.LayoutParams(0, 0);
            layoutParams.width = layoutParams.height = (int)
                    (ScreenUtils.dpTOpx(getContext(), 250) * scaleFactor);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mHomeAnchor.setLayoutParams(layoutParams);
        }
    }

    private void sendSearchResultEventLog(int itemsNumber, String term, boolean isVoice) {
        try {
            JSONObject jsonObject = new JSONObject();
            // All values are stored as strings. For example, 12 voice results for "cats" give
            // Items "12", Search Term "cats" and IsVoice "true".
            jsonObject.put("Items", String.valueOf(itemsNumber));
            jsonObject.put("Search Term", term);
            jsonObject.put("Language", Locale.getDefault().getLanguage());
            jsonObject.put("IsVoice", Boolean.toString(isVoice));
            LogEventHelperTypeEvent.sendSearchTermResultLog(getContext(), term, jsonObject.toString());
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to send log: " + e.getMessage());
        }
    }

    private void sendVoiceAnimationClickedEventLog() {
        LogEventHelper.logDorlebexEvent(getContext(), "Click",
                "SearchApp", "Voice Animation Clicked",null, null,
                null,null, -1,null, -1);
    }

    /**
     * Content item was clicked, we need to open it base on its type.
     *
     * @param itemClicked - the item that was clicked by the user.
     */
    private void handleContentItemClick(ContentItem itemClicked, int positionInArray) {

        // extract again the allowed site domains
        extractAllowedKeysSites();

        // The allowed sites are rebuilt before this check, so they are refreshed even when the
        // click is then ignored.
        if (itemClicked == null || itemClicked.getContentType() == null) {
            return;
        }

        // set item type
        itemClicked.setItemType(ContentRequestAttr.ITEM_TYPE.ITEM);

        // prepare and send log
        prepareAndSendLog(itemClicked, positionInArray);

        // check what type of item it is.
        switch (itemClicked.getContentType()) {
            case WEB_SITE:
            case WEBSITE_URL:
                ContentItemAndGalleryClickHelper.onContentWebSiteItemClick(getActivity(), itemClicked,
                        mAllowedSitesKeyWords, true);
                break;

            case VIDEO:
            case YOTUBE_VIDEO:
            case STREAMING_VIDEO:
            case VIMEO_VIDEO:
                // A one-item list opened at index 0, so the video helper gets only the clicked
                // item.
                ArrayList<ContentItem> galleryItems = new ArrayList<>(Arrays.asList(itemClicked));
                ContentItemAndGalleryClickHelper.onContentVideoItemClick(getActivity(), null,
                        galleryItems, 0, false, true);
                break;

            case GAME:
            case WEB_GAME_URL:
                ContentItemAndGalleryClickHelper.onContentGameItemClick(getActivity(),
                        itemClicked, null, true);
                break;

            case APP:
            case EXTERNAL_BROWSER_URL:
            case GOOGLE_PLAY_APPLICATION:
            case PROMOTED_PLAY_APPLICATION:
                ContentItemAndGalleryClickHelper.onNotSpecifiedContentItemClick(getActivity(),
                        itemClicked, false);
                break;

            // Types outside the four groups are logged but open nothing.
            default:
                // ignore
                break;

        }
    }

    /**
     * prepare and send log.
     *
     * @param contentItem - a content item clicked.
     */
    private void prepareAndSendLog(final ContentItem contentItem, int positionInArray) {

        // get screen name
        String screenName = convertContentItemTypeToString(contentItem) + " - Item Click";

        // For example, first 4 and last 9 give 6 visible items. If nothing is visible, both calls
        // return -1 and the count becomes 1.
        final int firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItem = mGridLayoutManager.findLastVisibleItemPosition();

        ItemAnalyticsData analyticsData = new ItemAnalyticsData();
        analyticsData.setNumberOfVisibleItems(lastVisibleItem - firstVisibleItem + 1);
        // Stored 1-based, so position 0 is logged as 1.
        analyticsData.setItemIndexInArray(positionInArray + 1);
        analyticsData.setTotalNumberOfItems(mAdapter.getItemCount());

        // Premium items are retagged as GALLERY and logged as sponsored content; all other items
        // use the gallery click log with the screen name built above.
        if (contentItem.isPremiumContent()) {
            // clicked on promoted data.
            contentItem.setPremiumContent(true);
            contentItem.setItemType(ContentRequestAttr.ITEM_TYPE.GALLERY);

            LogEventHelperTypeClick.sendMainViewContentClickLog(getActivity(),
                    "Sponsored Content",
                    "Click",
                    ContentRequestAttr.CONTENT_TYPE.getNameFromType(contentItem.getContentType()),
                    LogEventHelper.convertContentItemToScreenName(contentItem, false), contentItem, analyticsData);
        } else {
            LogEventHelperTypeClick.sendGalleryContentClickLog(getActivity(), screenName, contentItem, analyticsData,
                    "Search Fragment Content Click", Boolean.toString(true));
        }
    }

    /**
     * convert content item type to a string representation.
     *
     * @param contentItem - a specific content item.
     * @return - the string represents the type.
     */
    private String convertContentItemTypeToString(ContentItem contentItem) {

        // A null item, a null type or a type outside these groups yields an empty string, which
        // makes the screen name " - Item Click".
        String screenString = "";
        if (contentItem == null || contentItem.getContentType() == null) {
            return screenString;
        }
        switch (contentItem.getContentType()) {
            case WEB_SITE:
            case WEBSITE_URL:
                screenString = ContentRequestAttr.CONTENT_TYPE
                        .getNameFromType(ContentRequestAttr.CONTENT_TYPE.WEB_SITE);
                break;
            case GAME:
            case WEB_GAME_URL:
                screenString = ContentRequestAttr.CONTENT_TYPE
                        .getNameFromType(ContentRequestAttr.CONTENT_TYPE.GAME);
                break;
            case EXTERNAL_BROWSER_URL:
            case APP:
            case GOOGLE_PLAY_APPLICATION:
            case PROMOTED_PLAY_APPLICATION:
                screenString = ContentRequestAttr.CONTENT_TYPE
                        .getNameFromType(ContentRequestAttr.CONTENT_TYPE.APP);
                break;
            case VIDEO:
            case VIMEO_VIDEO:
            case YOTUBE_VIDEO:
            case STREAMING_VIDEO:
                screenString = ContentRequestAttr.CONTENT_TYPE
                        .getNameFromType(ContentRequestAttr.CONTENT_TYPE.VIDEO);
                break;
            default:
            break;
        }
        return screenString;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openPermissionsDialog() {

        // Only opens after getIsNeedToShowRationalDialog returns true; it never requests the
        // permission itself.
        if (getIsNeedToShowRationalDialog()) {
            AppLogger.printDebbugLog(TAG, "Should show rational dialog, opening this dialog.");
            final PermissionsInfoDialog permissionsInfoDialog = new PermissionsInfoDialog(getActivity(), false);

            permissionsInfoDialog.setDialogActionListener(new PermissionsInfoDialog.OnPermissionsDialogActionListener() {
                @Override
                public void onActionBtnClick() {
                    // open app settings screen and close the dialog.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getContext().getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    permissionsInfoDialog.closeDialog();
                }
            });

            // The title fills the one-missing-permission format with the record-audio permission
            // name.
            String dialogTitle = String.format(Locale.getDefault(),
                    getContext().getString(R.string.PermissionDialogMissingOnePermissionFormat),
                    getContext().getString(R.string.permission_record_audio_text));

            String actionButtonText = getContext().getString(R.string.dialog_permission_still_missing_action_button_text);

            permissionsInfoDialog.setTitles(dialogTitle, actionButtonText);
            permissionsInfoDialog.openDialog();
        }
    }

    /**
     * Until the flag is stored the method returns false, because Android also reports
     * "no rationale" for a permission it has never asked for. The flag is stored once a rationale
     * is reported, that is after the user declined. From then on, "no rationale" means
     * the user chose not to be asked again, and the method returns true.
     */
    private boolean getIsNeedToShowRationalDialog() {
        AppLogger.printDebbugLog(TAG, "Get is need to show rational dialog.");
        boolean isNeedToShowAgain = false;

        // check if this is the very first time we requested this permissions.
        // if so this is not a case the user asked to never ask
        String sharedPreferenceData =
                SharedPreferencesUtils.loadSharedPreferencesData(getContext(),
                        SEARCH_FRAGMENT_PERMISSION_FLAG);
        // The flag is written once the user has declined the permission. Clearing app data makes
        // the next check count as the first again.
        if (sharedPreferenceData == null) {
            AppLogger.printDebbugLog(TAG, "This is the very first time this permission is requested.");
            // set the sharedPreference.
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                SharedPreferencesUtils.saveSharedPreferencesData(getContext(), SEARCH_FRAGMENT_PERMISSION_FLAG,
                        SEARCH_FRAGMENT_PERMISSION_FLAG);
            }

        } else {
            // this is not the very first time we request this permissions, do we need to show rational
            // dialog?
            if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                AppLogger.printDebbugLog(TAG, "This is not the very first time this permission is requested, the user checked the check box");
                isNeedToShowAgain = true;
            }
        }

        AppLogger.printDebbugLog(TAG, "Get is need to show rational dialog = " + Boolean.toString(isNeedToShowAgain));
        return isNeedToShowAgain;
    }

    private void showPermissionDialogIfNeeded() {

        // check if we need to ignore the permission check this time.
        if (mIsNeedToIgnorePermissionsCheckOnResume) {
            AppLogger.printDebbugLog(TAG, "Need to ignore permissions check, clearing this flag...");
            mIsNeedToIgnorePermissionsCheckOnResume = false;
        } else {
            AppLogger.printDebbugLog(TAG, "No need to ignore permissions check");
            // check if we have permissions.
            if (!PermissionsManager.getIsHasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                AppLogger.printDebbugLog(TAG, "Don't have permissions");
                // open the permissions dialog.
                openPermissionsDialog();
            } else {
                AppLogger.printDebbugLog(TAG, "Have the required permissions");
            }
        }
    }

    /**
     * Writes the static type; since it is read when SearchFragmentLogics is constructed in
     * onCreateView, a call made after the view exists only affects the next view.
     */
    public void setFragmentData(FragmentData fragmentData) {
        if (fragmentData != null) {
            // Null data, a null item or an item without a content type leave the current type
            // unchanged.
            ContentItem item = fragmentData.mContentItem;
            if (item != null && item.getContentType() != null) {
                mContentType = item.getContentType();
            }
        }
    }
}
