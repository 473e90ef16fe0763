/*
 * Runs the search screen's voice and text search flow. It plays random feedback sounds, moves the
 * search button between a home anchor and a results anchor, and sends the search request. The
 * button has two states. At home it starts listening; away it shows results and a tap resets. The
 * flag mIsSearchButtonInStartPosition tracks this state, and clickability blocks taps while the
 * button moves. A query goes from handleSearch to the away animation, then to searchContent and
 * callSearchContentAPI. The result then goes to either the success or the failure handler. A
 * Handler schedules the welcome sound, which chains the instructions sound, and stopSounds cancels
 * both.
 */
package com.dorlebex.ui.activities.main_activity.fragments.search_fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.ContentItemsDataPage;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;

/**
 * Helper class that handles all search fragment logics
 */
public class SearchFragmentLogics {

    /**
     * Log tag, used only for the error logged in stopSounds.
     */
    private final String TAG = SearchFragmentLogics.class.getSimpleName();

    /**
     * True while the button sits at the home anchor. It becomes false only when an away animation
     * ends (handleSearch, setLastContent), and true again only when animateSearchButtonHome ends
     * normally. It decides whether a button tap starts listening or resets the results.
     */
    private boolean mIsSearchButtonInStartPosition = true;

    /**
     * Milliseconds from onResume to the welcome sound. The instructions delay counts from when the
     * welcome runnable runs, so instructions follow about 1000 + 4000 = 5000 ms after onResume.
     */
    private final int WELOCME_SOUND_DELAY = 1000;
    private final int INSTRUCTIONS_SOUND_DELAY = 4000;

    private ContentRequestAttr.CONTENT_TYPE mContentType;
    private SearchFragmentLogicsListener mSearchFragmentLogicsListener;
    private SearchLoadingDialog mLoadingDialog;
    private View mStage;
    private View mSearchButton;
    private View mShadowView;
    private View mAnchorView;
    private View mFocusThiefView;
    private WaveDrawable mFirstWaveDrawable;
    private WaveDrawable mSecondWaveDrawable;
    private View mBubbleView;
    private EditText mSearchBarEditText;
    private Context mContext;
    private SearchContentRecycleViewAdapter mAdapter;
    private View mHomeAnchor;
    private Random mRandom;
    private Handler mSoundsHandler;
    /**
     * Set true when startListening shows the bubble. Set false only when the bubble's pop-out
     * animation ends, so a bounce that ends during pop-out does not start listening again.
     */
    private boolean mIsListening = false;
    private Runnable mWelcomeSoundRunnable;
    private Runnable mInstructionsSoundRunnable;
    /**
     * Set when the welcome sound is scheduled, not when it plays, so each instance schedules the
     * welcome sequence at most once.
     */
    private boolean mIsWelcomeSoundPlayed;


    /**
     * Raw sound resource ids. Each playback picks one with nextInt(length), so the index always
     * falls in 0 to length-1.
     */
    private int[] mWelcomeSoundsArray;
    private int[] mNoSpeechSoundsArray;
    private int[] mFoundResultSoundsArray;
    private int[] mNoResultSoundsArray;
    private int[] mInstructionsSoundsArray;


    public interface SearchFragmentLogicsListener {

        /**
         * Indicates a search request succeeded
         *
         * @param query the search query
         */
        void onSearchResultSuccess(String query);

        /**
         * Indicates a search request failed
         *
         * @param query the search query
         */
        void onSearchResultFailed(String query);

        /**
         * Indicates the search is reseted
         */
        void onSearchReseted();

        /**
         * Indicates a voice search animation started after click
         */
        void sendVoiceAnimationClicked();

        /**
         * Send search result log
         *
         * @param size          the number of results
         * @param query         the search query
         * @param isVoiceSearch indicates if the search was a voice search
         */
        void sendSearchResultLog(int size, String query, boolean isVoiceSearch);
    }

    /**
     * Only stores collaborators and builds the sound runnables. The no-argument Handler binds to
     * the current thread's Looper, so construction needs a looper thread, and the runnables run on
     * that thread.
     */
    public SearchFragmentLogics(ContentRequestAttr.CONTENT_TYPE contentType, SearchFragmentLogicsListener listener, View homeAnchor,
                                SearchContentRecycleViewAdapter adapter, Context context, View shadowView, SearchLoadingDialog loadingDialog, View anchorView,
                                View stage, View focusThiefView, View searchButton, WaveDrawable firstWaveDrawable, WaveDrawable secondWaveDrawable,
                                View bubbleView, EditText searchBarEdiText) {
        this.mContentType = contentType;
        this.mSearchFragmentLogicsListener = listener;
        this.mContext = context;
        this.mHomeAnchor = homeAnchor;
        this.mShadowView = shadowView;
        this.mAdapter = adapter;
        this.mLoadingDialog = loadingDialog;
        this.mAnchorView = anchorView;
        this.mStage = stage;
        this.mFocusThiefView = focusThiefView;
        this.mSearchButton = searchButton;
        this.mFirstWaveDrawable = firstWaveDrawable;
        this.mSecondWaveDrawable = secondWaveDrawable;
        this.mBubbleView = bubbleView;
        this.mSearchBarEditText = searchBarEdiText;
        mRandom = new Random();
        mSoundsHandler = new Handler();
        // The welcome runnable posts the instructions runnable itself. That is why stopSounds must
        // remove both callbacks to cancel the sequence at either stage.
        mWelcomeSoundRunnable = new Runnable() {
            @Override
            public void run() {
                SoundUtils.playSound(mContext, mWelcomeSoundsArray[mRandom.nextInt(mWelcomeSoundsArray.length)]);
                mSoundsHandler.postDelayed(mInstructionsSoundRunnable, INSTRUCTIONS_SOUND_DELAY);
            }
        };

        mInstructionsSoundRunnable = new Runnable() {
            @Override
            public void run() {
                SoundUtils.playSound(mContext, mInstructionsSoundsArray[mRandom.nextInt(mInstructionsSoundsArray
                        .length)]);
            }
        };

        // The arrays are filled after the runnables are created. This is fine because the
        // runnables read the arrays only when they run, which is at least 1000 ms later.
        initSoundsArrays();
    }

    /**
     * Initializes sounds arrays
     */
    private void initSoundsArrays() {
        this.mWelcomeSoundsArray = new int[]{
                R.raw.welcome_sound_1, R.raw.welcome_sound_2, R.raw.welcome_sound_3, R.raw
                .welcome_sound_4};

        this.mNoSpeechSoundsArray = new int[]{
                R.raw.no_speech_sound_1, R.raw.no_speech_sound_2, R.raw.no_speech_sound_3, R.raw
                .no_speech_sound_4};

        this.mFoundResultSoundsArray = new int[]{
                R.raw.found_result_sound_1, R.raw.found_result_sound_2, R.raw.found_result_sound_3, R.raw
                .found_result_sound_4, R.raw.found_result_sound_5};

        this.mNoResultSoundsArray = new int[]{
                R.raw.no_result_sound_1, R.raw.no_result_sound_2, R.raw.no_result_sound_3, R.raw.no_result_sound_4};

        this.mInstructionsSoundsArray = new int[]{
                R.raw.instructions_sound_1, R.raw.instructions_sound_2};
    }

    /**
     * Only the first onResume schedules the welcome sequence. Later resumes do nothing here.
     */
    public void onResume() {
        playWelcomeSound();

    }

    /**
     * Pausing stops any playing sound and drops pending welcome or instructions runnables.
     */
    public void onPause() {
        stopSounds();
    }

    /**
     * At home, the button bounces and then listening starts. Away, the button goes home, results
     * clear, listening starts when the move ends, and the listener hears about the reset.
     */
    public void handleSearchButtonClick() {
        // Any button tap silences the welcome and instructions sounds.
        stopSounds();

        if (mIsSearchButtonInStartPosition) {
            //disable additional clicks until animation end
            mSearchButton.setClickable(false);
            AnimationUtils.playBounceAnimation(mSearchButton, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSearchButton.setClickable(true);
                    // The check keeps a repeated tap during active listening from starting a
                    // second listen.
                    if (!mIsListening) {
                        startListening();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // Passing true makes listening start once the button reaches home, so one tap on a
            // results screen leads straight into a new voice search.
            animateSearchButtonHome(true);

            if (mSearchFragmentLogicsListener != null) {
                mSearchFragmentLogicsListener.onSearchReseted();
            }
        }
    }


    /**
     * Returns the button home without listening, only when results are shown. At home this call
     * just stops sounds.
     */
    public void handleSearchBarClick() {
        stopSounds();

        if (!mIsSearchButtonInStartPosition) {
            animateSearchButtonHome(false);
        }
    }


    /**
     * Three cases. A non-empty query without '*', with the button home, starts a search. A query
     * containing '*' with the button home plays a no-result sound without any request. Everything
     * else (null, empty, or button away) resets and may open the keyboard. Example: "cat*" plays a
     * no-result sound; "" with showKeyboard true focuses the bar and shows the keyboard.
     */
    public void handleSearch(String query, boolean isVoiceSearch, boolean showKeyboard) {
        if (mIsSearchButtonInStartPosition && query != null && !query.isEmpty() && !query.contains("*")) {
            //disable additional clicks until animation end
            mSearchButton.setClickable(false);
            // The bar shows the query even for voice searches. Focus moves to the focus-thief view
            // so the bar drops keyboard focus during the search.
            mSearchBarEditText.setText(query);
            mSearchBarEditText.clearFocus();
            mFocusThiefView.requestFocus();
            // The stage is hidden while results are shown. animateSearchButtonHome makes it
            // visible again.
            mStage.setVisibility(View.INVISIBLE);

            AnimationUtils.animateSearchButtonAway(250, mSearchButton,
                    mAnchorView, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The shadow fade-in starts together with the button move and becomes visible
                    // on its first frame.
                    AnimationUtils.animateFadeIn(mShadowView, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mShadowView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The position flag flips and taps re-enable only after the button arrives.
                    // The request is also sent only then, so results always arrive with the button
                    // away.
                    mIsSearchButtonInStartPosition = false;
                    mSearchButton.setClickable(true);

                    searchContent(query, isVoiceSearch);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else if (mIsSearchButtonInStartPosition && query != null && !query.isEmpty() && query.contains("*")) {
            // With the button at home, this call only stops sounds before the no-result sound
            // plays.
            handleSearchBarClick();

            SoundUtils.playSound(mContext, mNoResultSoundsArray[mRandom.nextInt(mNoResultSoundsArray.length)]);
        } else {
            // When the button is away, this returns it home and clears results. When the button is
            // home, it only stops sounds.
            handleSearchBarClick();

            if (showKeyboard) {
                // Focus moves back from the focus-thief view to the bar before SHOW_FORCED opens
                // the keyboard for it.
                mFocusThiefView.clearFocus();
                mSearchBarEditText.requestFocus();

                InputMethodManager imgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(mSearchBarEditText, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * Ends the listening visuals by stopping both waves and popping the bubble out. It also runs
     * after every successful search, typed or voice, to close any open bubble. mIsListening clears
     * only when the pop-out finishes.
     */
    public void handleSpeechNoResultOrError() {
        mFirstWaveDrawable.stopAnimation();
        mSecondWaveDrawable.stopAnimation();

        AnimationUtils.playPopOutAnimation(mBubbleView, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mBubbleView.setVisibility(View.INVISIBLE);
                mIsListening = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Same teardown as a failed listen, plus a random no-speech sound.
     */
    public void handleNoSpeechOrSpeechNotRecognized() {
        handleSpeechNoResultOrError();

        SoundUtils.playSound(mContext, mNoSpeechSoundsArray[mRandom.nextInt(mNoSpeechSoundsArray.length)]);
    }

    /**
     * Handles back only when results are shown and no button move is running; clickable is false
     * during moves. It then resets like a button tap but does not start listening. A false return
     * leaves back handling to the caller.
     */
    public boolean handleBackPressed() {
        boolean isHandled = false;

        if (!mIsSearchButtonInStartPosition && mSearchButton.isClickable()) {
            isHandled = true;
            stopSounds();
            animateSearchButtonHome(false);

            if (mSearchFragmentLogicsListener != null) {
                mSearchFragmentLogicsListener.onSearchReseted();
            }
        }

        return isHandled;
    }


    /**
     * Restores earlier results without a request, sound or listener call. The adapter is filled,
     * then the button is moved to the anchor (passing 1 where handleSearch passes 250). When that
     * ends, the button is made visible and grows. The flag then marks it away, so the next tap
     * resets.
     */
    public void setLastContent(ArrayList<ContentItem> contentItems) {
        mAdapter.setContent(contentItems);

        AnimationUtils.animateSearchButtonAway(1, mSearchButton, mAnchorView, new Animator
                .AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsSearchButtonInStartPosition = false;
                mSearchButton.setVisibility(View.VISIBLE);
                AnimationUtils.animateGrow(mSearchButton, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Handles actions when search button is clicked
     */
    private void startListening() {
        // The listener is notified before any listening visuals start.
        mSearchFragmentLogicsListener.sendVoiceAnimationClicked();

        this.mIsListening = true;
        mFirstWaveDrawable.startAnimation(0);
        mSecondWaveDrawable.startAnimation(1000);

        AnimationUtils.playPopUpAnimation(mBubbleView, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set on the first frame because a prior pop-out left the bubble
                // INVISIBLE.
                mBubbleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Clearing the bar and hiding the keyboard means a new voice query replaces any typed
        // text.
        mSearchBarEditText.setText(null);
        mSearchBarEditText.clearFocus();
        mFocusThiefView.requestFocus();
        InputMethodManager imgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.hideSoftInputFromWindow(mSearchBarEditText.getWindowToken(), 0);
    }


    /**
     * Shared reset path that disables taps, empties the results and the bar, and moves the button
     * to the home anchor. It fades the shadow out and shows the stage. Taps come back on end or
     * cancel, but the position flag becomes true only on a normal end. The parameter decides
     * whether listening starts at the end.
     */
    private void animateSearchButtonHome(final boolean isStartListeningOnAnimationEnd) {
        mSearchButton.setClickable(false);

        mAdapter.clearContentDataWithNotify();
        mSearchBarEditText.setText(null);

        mAdapter.notifyDataSetChanged();
        AnimationUtils.animateSearchButtonHome(250, mSearchButton,
                mHomeAnchor, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        AnimationUtils.animateFadeOut(mShadowView, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mShadowView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mAnchorView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        // Shown at the start of the return move, undoing the hide done in
                        // handleSearch.
                        mStage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After a cancel only clickability returns and the flag stays false, so
                        // the next tap still takes the reset branch.
                        mIsSearchButtonInStartPosition = true;
                        mSearchButton.setClickable(true);

                        if (isStartListeningOnAnimationEnd) {
                            startListening();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mSearchButton.setClickable(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }


    /**
     * Execute search request for a specific content types
     *
     * @param query         the search query
     * @param isVoiceSearch indicates if the search was a voice search
     */
    private void searchContent(String query, boolean isVoiceSearch) {

        //show loading dialog
        mLoadingDialog.show();
        //hide keyboard
        InputMethodManager imgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The loading dialog shown just before stays open until the success or failure handler
        // dismisses it.
        imgr.hideSoftInputFromWindow(mSearchBarEditText.getWindowToken(), 0);

        //send API request
        callSearchContentAPI(query, isVoiceSearch);
    }


    /**
     * Handle search result if not null and not empty
     *
     * @param searchResult  the search results to show
     * @param query         the search query
     * @param isVoiceSearch indicates if the search was a voice search
     */
    private void handleSearchResultSuccess(ArrayList<ContentItem> searchResult,
                                           String query, boolean isVoiceSearch) {

        // The size is logged only for a non-null list. callSearchContentAPI only calls this with a
        // non-empty one.
        if (searchResult != null) {
            mSearchFragmentLogicsListener.sendSearchResultLog(searchResult.size(), query, isVoiceSearch);
        }

        mLoadingDialog.dismiss();
        // Order matters. The dialog closes, the found sound plays, and the adapter content is
        // replaced. The listening bubble closes last, whether or not the search was by voice.
        SoundUtils.playSound(mContext, mFoundResultSoundsArray[mRandom.nextInt(mFoundResultSoundsArray.length)]);
        mAdapter.clearContentDataWithNotify();
        mAdapter.setContent(searchResult);
        mAdapter.notifyDataSetChanged();
        handleSpeechNoResultOrError();
    }

    /**
     * Handle search result if null or empty
     *
     * @param query the search query
     */
    private void handleSearchResultFailed(String query) {
        // Failure tells the listener, closes the dialog and plays a no-result sound. It then
        // returns the button home without listening, so the screen goes back to its idle state.
        if (mSearchFragmentLogicsListener != null) {
            mSearchFragmentLogicsListener.onSearchResultFailed(query);
        }


        mLoadingDialog.dismiss();
        SoundUtils.playSound(mContext, mNoResultSoundsArray[mRandom.nextInt(mNoResultSoundsArray.length)]);
        animateSearchButtonHome(false);
    }

    /**
     * Stops all currently running sounds
     */
    private void stopSounds() {
        // A failure while stopping sounds is only logged, so callers such as onPause and the tap
        // handlers still continue.
        try {
            SoundUtils.stopAllSounds();

            // Both callbacks are removed because the instructions runnable gets posted only after
            // the welcome one runs. Removing only the welcome callback would miss a pending
            // instructions sound.
            mSoundsHandler.removeCallbacks(mWelcomeSoundRunnable);
            mSoundsHandler.removeCallbacks(mInstructionsSoundRunnable);

        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to stop all sounds: " + e.getMessage());
        }
    }

    /**
     * Plays the welcome message and instructions. Should initiate on resume
     */
    private void playWelcomeSound() {
        // The flag is set at scheduling time. A pause within the first 1000 ms removes the
        // callback, and the welcome sound never plays for this instance.
        if (!mIsWelcomeSoundPlayed) {
            mIsWelcomeSoundPlayed = true;
            mSoundsHandler.postDelayed(mWelcomeSoundRunnable, WELOCME_SOUND_DELAY);
        }
    }

    /**
     * Handles changes to orientation, based on state. When not in start position, the search button is moved home
     * and back to its entered position for the new layout.
     */
    public void handleOrientationChange() {
        // Only when the button is away: it is hidden and snapped home, then moved back to the
        // anchor so it lines up with the new layout. It is then shown and grown. The position flag
        // and clickability stay unchanged.
        if (!mIsSearchButtonInStartPosition) {
            //hide the button while it is repositioned
            mSearchButton.setVisibility(View.INVISIBLE);

            AnimationUtils.animateSearchButtonHome(1, mSearchButton, mHomeAnchor, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    AnimationUtils.animateSearchButtonAway(1, mSearchButton, mAnchorView, new Animator
                            .AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mSearchButton.setVisibility(View.VISIBLE);
                            AnimationUtils.animateGrow(mSearchButton, null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }


    }

    /**
     * Returns the adapter's current results, or null when there is no adapter.
     */
    public ArrayList<ContentItem> getContentItems() {
        if (mAdapter != null) {
            return mAdapter.getContent();
        }

        return null;
    }

    private void callSearchContentAPI(final String query, final boolean isVoiceSearch) {
        // The request targets the session's active kid id. It filters by the search term, the ITEM
        // item type, and a calling screen derived from mContentType.
        ContentRequestAttr attrs = new ContentRequestAttr(DorlebexApplication.getApplicationInstance()
                .getActiveSession().getActiveKidID());
        attrs.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.SEARCH_TERM, query);
        attrs.addFilterAttribute(ContentRequestAttr.ITEM_TYPE.ITEM);
        attrs.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.CALLING_SCREEN,  ContentRequestAttr.convertContentTypeToCallingScreen(mContentType));

        //Normal guest - add filters language
        if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
            // Guest sessions add a language filter as a JSON array string; for example, language
            // "en" becomes ["en"].
            String lang =
                    DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getLanguage();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(lang);
            attrs.addFilterAttribute(ContentRequestAttr.FILTER_TYPE.LANGUAGE_CODE, jsonArray.toString());
        }


        // Success needs a non-null result whose first page has at least one item; any later pages
        // are ignored. Every other outcome, including onError, goes to handleSearchResultFailed,
        // so each request closes the loading dialog through exactly one handler.
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().searchContent(
                attrs, new BaseAPIManager.WebServiceResultCallback<ArrayList<ContentItemsDataPage>>() {

                    @Override
                    public void onResult(WebServiceResult<?> results) {

                        boolean isResultSuccess = false;
                        // Verify response
                        if (results != null && results.getData() != null) {

                            // Unchecked cast: the list type is assumed from the callback's generic
                            // type.
                            ArrayList<ContentItemsDataPage> dataResult = (ArrayList<ContentItemsDataPage>) results
                                    .getData();
                            if (dataResult != null && !dataResult.isEmpty()) {
                                ContentItemsDataPage contentDataPage = dataResult.get(0);
                                if (contentDataPage != null) {

                                    ArrayList<ContentItem> contentData = contentDataPage.getContentItems();
                                    if (contentData != null && !contentData.isEmpty()) {

                                        //We have valid content
                                        if (mSearchFragmentLogicsListener != null) {
                                            // The listener hears of success before the results are
                                            // applied to the screen.
                                            mSearchFragmentLogicsListener.onSearchResultSuccess(query);
                                        }

                                        isResultSuccess = true;
                                        handleSearchResultSuccess(contentData, query, isVoiceSearch);
                                    }
                                }
                            }
                        }

                        if (!isResultSuccess) {
                            handleSearchResultFailed(query);
                        }
                    }

                    @Override
                    public void onError(String errorDescription) {
                        handleSearchResultFailed(query);
                    }
                });

    }


}
