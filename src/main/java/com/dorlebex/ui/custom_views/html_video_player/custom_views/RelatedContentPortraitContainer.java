/*
 * Builds its whole view tree in code when constructed: a horizontal header row with a fixed-size
 * avatar and a name that takes the leftover width, above a RecyclerView grid that fills the
 * remaining height. Every public setter only forwards to the adapter or to a header view, so they
 * rely on initViews having created those objects, which both constructors ensure. Items go in
 * through setContent, and refresh asks the adapter to rebind the grid.
 */
package com.dorlebex.ui.custom_views.html_video_player.custom_views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.ui.custom_views.html_video_player.adapters.RelatedContentAdapter;
import com.dorlebex.ui.custom_views.html_video_player.logics.RELATED_CONTENT_CONTAINER_TYPE;
import com.dorlebex.ui.custom_views.html_video_player.logics.RelatedContentListener;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Related content under the video in portrait: the kid's avatar and the video name, then a grid
 * of related items.
 */
public class RelatedContentPortraitContainer extends LinearLayout {

    private SimpleDraweeView mKidAvatarImageView;
    private TextView mVideoNameTextView;
    private RecyclerView mRecyclerView;
    private RelatedContentAdapter mAdapter;

    public RelatedContentPortraitContainer(Context context) {
        this(context, null);
    }

    public RelatedContentPortraitContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // 8 dp converted to pixels by screen density, e.g. 8 * 2.0 = 16 px on a density-2 screen;
        // used for the header padding and the name's side padding.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);

        // The avatar is a 40 dp square, e.g. 80 x 80 px at density 2.
        int avatarSize = (int) (40 * getResources().getDisplayMetrics().density);
        mKidAvatarImageView = new SimpleDraweeView(getContext());
        header.addView(mKidAvatarImageView, new LayoutParams(avatarSize, avatarSize));

        mVideoNameTextView = new TextView(getContext());
        mVideoNameTextView.setTextColor(getResources().getColor(R.color.VideoPlayerTopBarText));
        mVideoNameTextView.setPadding(padding, 0, padding, 0);
        mVideoNameTextView.setMaxLines(2);
        // Width 0 with weight 1 gives the name all the width the avatar and padding leave, so a
        // long name wraps to at most two lines instead of pushing the avatar out.
        header.addView(mVideoNameTextView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mRecyclerView = new RecyclerView(getContext());
        // Tablets and phones get different column counts, both taken from the adapter's constants.
        int columns = ScreenUtils.getIsTablet(getContext()) ? RelatedContentAdapter.COLUMNS_COUNT_TABLET_PORTRAIT
                : RelatedContentAdapter.COLUMNS_COUNT_PHONE_PORTRAIT;
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        mAdapter = new RelatedContentAdapter(getContext(), RELATED_CONTENT_CONTAINER_TYPE.VIDEO_GRID);
        mRecyclerView.setAdapter(mAdapter);
        // Height 0 with weight 1 makes the grid fill whatever height remains below the
        // wrap-content header.
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setContent(ArrayList<ContentItem> items) {
        mAdapter.setContent(items);
    }

    public void refresh() {
        // Rebinds every cell, so call it after the adapter's items have changed.
        mAdapter.notifyDataSetChanged();
    }

    public void setRelatedContentListener(RelatedContentListener listener) {
        mAdapter.setRelatedContentListener(listener);
    }

    public void setIsCanClick(boolean isCanClick) {
        mAdapter.setIsCanClick(isCanClick);
    }

    public void setKidAvatarURL(String avatarURL) {
        // A null URL leaves the avatar showing whatever image it already had rather than clearing
        // it.
        if (avatarURL != null) {
            mKidAvatarImageView.setImageURI(avatarURL);
        }
    }

    public void setVideoName(String videoName) {
        mVideoNameTextView.setText(videoName);
    }
}
