/*
 * Decides which fragment the app opens after the splash screen and asks the FragmentListener to
 * show it. startSplashLogics reads the stored parent: for a guest it first asks the server whether
 * the user already exists, and otherwise it calls startLoadingFlow directly. startLoadingFlow runs
 * prepareRelevantFlowFragments on a background AsyncTask, which reads the local database and fills
 * the three level fields. onPostExecute then shows the deepest level that is non-null. These three
 * fields are state shared between the background step that writes them and the main-thread step
 * that reads them afterwards.
 */
package com.dorlebex.ui.activities.main_activity.fragments.splash_fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.database.general.DatabaseManager;
import com.dorlebex.lib.fragments.FragmentListener;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;

import java.util.ArrayList;

@Deprecated
public class SplashFragmentHelper
{

    private final String TAG = SplashFragmentHelper.class.getName();
    private Context mContext;
    private FragmentListener mFragmentListener;
    /**
     * These hold the chosen fragment for each level; a null level means navigation stops at the
     * level above it.
     */
    private FragmentListener.LEVEL_ONE_FRAGMENT_TYPE mCurrentLevelOneFragmentType;
    private FragmentListener.LEVEL_TWO_FRAGMENT_TYPE mCurrentLevelTwoFragmentType;
    private FragmentListener.LEVEL_THREE_FRAGMENT_TYPE mCurrentLevelThreeFragmentType;

    @Deprecated
    public SplashFragmentHelper(Context context, FragmentListener fragmentListener)
    {
        mContext = context;
        mFragmentListener = fragmentListener;
    }

    public void startLoadingFlow(final boolean isUserEmailAlreadyRegistered)
    {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected void onPreExecute()
            {
            }

            // The database reads happen here, off the main thread; the thread name makes this task
            // easy to spot in thread listings.
            protected Void doInBackground(Void... params)
            {
                Thread.currentThread().setName("loadingFlowAsyncTask");

                prepareRelevantFlowFragments(isUserEmailAlreadyRegistered);
                return null;
            }

            // Runs on the main thread after doInBackground and picks the deepest level that is
            // set. For example, a guest parent leaves FIRST_TIME_FLOW, INTRO and a null level
            // three, so onShowLevelTwoFragment is called; a parent with kids leaves only
            // DESKTOP_FLOW, so onShowLevelOneFragment is called.
            protected void onPostExecute(Void unused)
            {
                if (mCurrentLevelThreeFragmentType != null)
                    mFragmentListener.onShowLevelThreeFragment(mCurrentLevelOneFragmentType,
                            mCurrentLevelTwoFragmentType, mCurrentLevelThreeFragmentType,
                            FragmentListener.FRAGMENT_SLIDE_DIRECTION.RIGHT_TO_LEFT, null);
                else if (mCurrentLevelTwoFragmentType != null)
                    mFragmentListener.onShowLevelTwoFragment(mCurrentLevelOneFragmentType, mCurrentLevelTwoFragmentType,
                            FragmentListener.FRAGMENT_SLIDE_DIRECTION.RIGHT_TO_LEFT, null);
                else
                    mFragmentListener.onShowLevelOneFragment(mCurrentLevelOneFragmentType,
                            FragmentListener.FRAGMENT_SLIDE_DIRECTION.RIGHT_TO_LEFT, null);

            }
        };

        // Before Honeycomb, execute already runs tasks in parallel. From Honeycomb on, execute is
        // serial, so the thread pool executor is requested explicitly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            task.execute(new Void[0]);
        } else
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

    }

    private void prepareRelevantFlowFragments(final boolean isUserEmailAlreadyRegistered)
    {
        // These defaults stand for the first-time intro, and they stay in place when the parent is
        // missing or is a guest.
        mCurrentLevelOneFragmentType = FragmentListener.LEVEL_ONE_FRAGMENT_TYPE.FIRST_TIME_FLOW;

        mCurrentLevelTwoFragmentType = FragmentListener.LEVEL_TWO_FRAGMENT_TYPE.INTRO;

        DatabaseManager database = DorlebexApplication.getApplicationInstance().getDatabase();

        ParentData parent = database.getParentTable().loadParent();

        // With no stored parent, or a guest parent, the method returns and keeps the intro
        // defaults.
        if (parent == null || parent.getIsGuest())
        {
            return;
        }
        else if (parent != null)
        {
            ArrayList<KidData> kids = database.getKidsTable().loadKids(null);
            // A parent with at least one stored kid goes to the desktop; a null kids list is
            // treated the same as an empty one.
            if (kids != null && kids.size() != 0)
            {
                // The user is a regular user and should go to the desktop fragment.
                resetFragments();
                mCurrentLevelOneFragmentType = FragmentListener.LEVEL_ONE_FRAGMENT_TYPE.DESKTOP_FLOW;
                return;
            }
            // A registered parent with no kids is sent to create the first kid profile: all three
            // levels are set, so onPostExecute shows level three.
            resetFragments();
            mCurrentLevelOneFragmentType = FragmentListener.LEVEL_ONE_FRAGMENT_TYPE.FIRST_TIME_FLOW;
            mCurrentLevelTwoFragmentType = FragmentListener.LEVEL_TWO_FRAGMENT_TYPE.REGISTRATION_FLOW;
            mCurrentLevelThreeFragmentType = FragmentListener.LEVEL_THREE_FRAGMENT_TYPE.CREATE_KID_PROFILE;
        }
    }

    /**
     * Clears all three levels so that earlier defaults cannot change which level onPostExecute
     * picks.
     */
    private void resetFragments()
    {
        mCurrentLevelOneFragmentType = null;
        mCurrentLevelTwoFragmentType = null;
        mCurrentLevelThreeFragmentType = null;
    }

    public void startSplashLogics()
    {
        DatabaseManager database = DorlebexApplication.getApplicationInstance().getDatabase();

        ParentData parent = database.getParentTable().loadParent();

        // Only a guest parent needs the server check; a missing or non-guest parent starts the
        // flow with false.
        if (parent != null && parent.getIsGuest())
        {
            DorlebexApplication.getApplicationInstance().getDorlebexApiManager()
                    .getIsUserAlreadyExist(null, new BaseAPIManager.WebServiceResultCallback<Boolean>()
                    {
                        @Override
                        public void onResult(WebServiceResult<?> result)
                        {
                            // A null result counts as not registered. Otherwise the payload is
                            // cast to Boolean, so the service must return Boolean data.
                            if (result != null)
                                startLoadingFlow((Boolean) result.getData());
                            else
                                startLoadingFlow(false);

                        }

                        @Override
                        public void onError(String errorMessage)
                        {
                            // An error from the call falls back to false, so the splash flow still
                            // moves on.
                            startLoadingFlow(false);
                        }
                    });
        } else
        {
            startLoadingFlow(false);
        }
    }
}
