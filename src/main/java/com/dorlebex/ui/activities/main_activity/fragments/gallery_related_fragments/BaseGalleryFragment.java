/*
 * Builds the gallery screen: it inflates a layout holding a top bar and a container for child
 * fragments, then keeps the container's content below the bar. The bar's back action is passed to
 * the activity's back handling. Once the bar is laid out, its measured height becomes the
 * container's top padding, and callers can later clear or restore that padding.
 */
package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlebex.R;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.custom_views.TopBar;

public class BaseGalleryFragment extends BaseFragment {

	private View mRootView;
	private FrameLayout mFragmentsContainerFrameLayout;
	private TopBar mTopBar;
	/**
	 * Measured top bar height, kept so the padding can be restored; it stays 0 until the first
	 * layout callback runs.
	 */
	private int mFragmentsContainerTopPadding;

	public static final String TAG = BaseGalleryFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.base_gallery_fragment_layout,
				container, false);
		initFragment();

		return mRootView;
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	protected void initFragment() {

		// The container is looked up first because the layout callback set up in initTopBar writes
		// its padding.
		initFragmentsContainer();
		initTopBar();

	};

	private void initTopBar() {

		mTopBar = (TopBar) mRootView.findViewById(R.id.GalleryTopBar);

		mTopBar.initTopBar(getActivity(), TopBar.TOP_BAR_TYPE.GALLERY);
		mTopBar.setOnTopBarListener(new TopBar.OnTopBarListener() {

			@Override
			public void onClick(TopBar.TOP_BAR_ACTION topBarAction) {

				switch (topBarAction) {
					case GO_BACK:
						// Only GO_BACK is handled; any other action is ignored.
						getActivity().onBackPressed();
						break;
				}

			}

		});

		// Once the top bar is measured, push the container content below it
		GeneralUtils.setOnGlobalLayoutFinishListener(mTopBar,
				new GeneralUtils.OnGlobalLayoutFinishedListener() {

					@Override
					public void onLayoutFinished() {

						mFragmentsContainerTopPadding = mTopBar
								.getMeasuredHeight();
						mFragmentsContainerFrameLayout.setPadding(0,
								mFragmentsContainerTopPadding, 0, 0);

					}
				});

	}

	private void initFragmentsContainer() {

		mFragmentsContainerFrameLayout = (FrameLayout) mRootView
				.findViewById(R.id.FirstFlowFragmentsContainer);

	}

	/**
	 * Needs onCreateView to have run. With false it restores the stored height, so a bar measured
	 * at 120px gives 120px of top padding, and a call before layout gives 0.
	 */
	public void toggleFragmentsContainerPadding(boolean clearTopPadding) {

		if (clearTopPadding)
			mFragmentsContainerFrameLayout.setPadding(0, 0, 0, 0);
		else
			mFragmentsContainerFrameLayout.setPadding(0,
					mFragmentsContainerTopPadding, 0, 0);

	}

}
