/*
 * Displays one content item as a tile: a RelativeLayout holds a thumbnail of the given width and
 * height, a name bar along the bottom, a centered type icon above that bar, a promoted badge at
 * the top-left, and last a frame that can hold a web view over everything. The constructor builds
 * this tree once. setData then binds a ContentItem, reloading the images through Picasso and
 * toggling the name bar, and it can be called again to rebind the same view. setActiveWebView and
 * clearActiveWebView move an HtmlViewWrapper in and out of the top frame.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

import java.io.File;

import org.json.JSONObject;

public class OneContentItemView extends LinearLayout
{

	/**
	 * Tile size in pixels, set at construction. initView sizes the thumbnail, icon and badge from
	 * these values, and loadThumbnail reads them again to decide whether to load at all.
	 */
	public int mWidth = 0;
	public int mHeight = 0;

	private RelativeLayout mContainer;

	private ImageView mItemThumbnail;
	private ImageView mPromotedIndication;
	private ImageView mItemTypeIcon;
	private TextView mItemName;

	private LinearLayout mNameContainerLay;

	private JSONObject mProperties;

	private ContentItem mContentItem;

	private File mImageFile;

	private FrameLayout mWebViewContainerLayout;
	private FrameLayout.LayoutParams webViewParams;
	private RelativeLayout.LayoutParams mPromotedIndicationParams;


	public OneContentItemView(JSONObject properties, Context context, int w, int h)
	{
		super(context);
		mWidth = w;
		mHeight = h;
		mProperties = properties;
		initView();
	}

	/**
	 * The order matters. The icon layer is placed ABOVE the name bar by id, so initItemName must
	 * run first, and the badge aligns to the thumbnail's id. A RelativeLayout draws its children
	 * in the order they were added, so the web view frame added last covers every other layer.
	 */
	private void initView()
	{
		initContainer();
		initItemThumbnail();
		initItemName();
		initItemTypeIcon();
		initPromotedIndication();

		mWebViewContainerLayout = new FrameLayout(getContext());
		mContainer.addView(mWebViewContainerLayout, new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	private void initContainer()
	{
		mContainer = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.addView(mContainer, params);

	}

	private void initItemThumbnail()
	{
		mItemThumbnail = new ImageView(getContext());
		mItemThumbnail.setId(Utils.generateViewId());
		mItemThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
		mContainer.addView(mItemThumbnail, params);
	}

	private void initPromotedIndication()
	{
		mPromotedIndication = new ImageView(getContext());
		mPromotedIndication.setId(Utils.generateViewId());
		mPromotedIndication.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mPromotedIndicationParams = new RelativeLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Badge width is a fraction of the tile width, and its height is a fraction of that width.
		// With mWidth 300 and the defaults, the width is 60 and the height 15. A zero size makes
		// setPromotedIndication skip loading.
		mPromotedIndicationParams.width = (int) (mWidth
		    * (float) mProperties.optDouble("promotedIndicatorSize", 0.20f));
		mPromotedIndicationParams.height = (int) (mPromotedIndicationParams.width
		    * (float) mProperties.optDouble("promotedIndicatorRatio", 0.25f));

		mPromotedIndicationParams.addRule(RelativeLayout.ALIGN_LEFT, mItemThumbnail.getId());
		mPromotedIndicationParams.addRule(RelativeLayout.ALIGN_TOP, mItemThumbnail.getId());
		mContainer.addView(mPromotedIndication, mPromotedIndicationParams);
	}

	private void initItemTypeIcon()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout layout = new RelativeLayout(getContext());

		// Stretches the icon layer from the top of the container down to the name bar, so the icon
		// is centered in the area the bar leaves free.
		params.addRule(RelativeLayout.ABOVE, mNameContainerLay.getId());
		mContainer.addView(layout, params);

		mItemTypeIcon = new ImageView(getContext());
		mItemTypeIcon.setId(Utils.generateViewId());

		mItemTypeIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		// The icon box is 40% of each tile side, for example 120 by 80 for a 300 by 200 tile.
		params2.width = (int) (mWidth * 0.4f);
		params2.height = (int) (mHeight * 0.4f);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(mItemTypeIcon, params2);
	}

	private void initItemName()
	{
		mItemName = new TextView(getContext());
		mItemName.setMaxLines(1);
		mItemName.setEllipsize(TextUtils.TruncateAt.END);
		mItemName.setTextColor(Color.parseColor("#d7dee0"));
		mItemName.setGravity(android.view.Gravity.CENTER_VERTICAL);

		mNameContainerLay = new LinearLayout(getContext());
		mNameContainerLay.setId(Utils.generateViewId());
		mNameContainerLay.setBackgroundColor(Color.parseColor("#cb3b3a37"));
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		mNameContainerLay.addView(mItemName, params);

		// Padding and text size scale with the tile width. At mWidth 300 the vertical margin is 7
		// px (7.5 truncated) and the text is 14 px, so the bar's height follows the tile.
		int padding = (int) (mWidth * 0.025f);
		mItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mWidth * 0.048f));

		// These margins are set on the params object already attached to mItemName, so they take
		// effect at the next layout pass.
		params.setMargins(Utils.dpTOpx(getContext(), 5.0f), padding, Utils.dpTOpx(getContext(), 5.0f), padding);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mContainer.addView(mNameContainerLay, params1);
	}

	private void loadBackgroundColor()
	{
		this.setBackgroundColor(Color.WHITE);
		if (mContentItem != null)
		{
			this.setBackgroundColor(mContentItem.getPaliteBgColor());
		}
	}

	private void loadThumbnail()
	{
		// Cancelling the pending request and clearing the bitmap first keeps a late image from an
		// earlier item from appearing after a rebind. If the check below returns early, the
		// thumbnail stays empty.
		PicassoOk.getPicasso(getContext()).cancelRequest(mItemThumbnail);
		mItemThumbnail.setImageBitmap(null);

		if (mContentItem == null || mContentItem.getThumb() == null || mContentItem.getThumb().equals("") || mWidth <= 0 || mHeight <= 0)
		{
			return;
		}

		PicassoOk.getPicasso(getContext())
		    .load(mContentItem.getThumb())
		    .resize(mWidth, mHeight).centerCrop().into(mItemThumbnail);
	}

	private void loadItemTypeIcon()
	{
		PicassoOk.getPicasso(getContext()).cancelRequest(mItemTypeIcon);
		mItemTypeIcon.setImageBitmap(null);

		if (mContentItem == null || mItemTypeIcon == null || mContentItem.getSecThumb() == null || mContentItem.getSecThumb().equals(""))
		{
			return;
		}


		PicassoOk.getPicasso(getContext()).load(mContentItem.getSecThumb()).into(mItemTypeIcon);
	}

	private void loadIteNameAndSetTextColor()
	{
		if (mContentItem == null)
		{
			return;
		}

		mItemName.setText(mContentItem.getName());
	}

	private void setPromotedIndication()
	{
		if (mProperties != null)
		{
			// The badge file is looked up again on each bind from the promotedIndicator key. The
			// badge is cleared, then loaded only for a promoted item whose file exists and whose
			// badge size is positive.
			mImageFile = AssetUtil.getAssetFile(getContext(),mProperties.optString("promotedIndicator", null));
		}
		mPromotedIndication.setImageBitmap(null);

		if ((mContentItem != null) && (mContentItem.isPromoted()) && mImageFile != null && mImageFile.exists() && mPromotedIndicationParams.width > 0 && mPromotedIndicationParams.height > 0)
		{
			PicassoOk.getPicasso(getContext())
			    .load(mImageFile)
		      .resize(mPromotedIndicationParams.width, mPromotedIndicationParams.height).centerInside().into(mPromotedIndication);
		}
	}

	/**
	 * Rebinds every layer. A null item leaves a white background and cleared images, but keeps the
	 * previous name text and name bar visibility. An item with the hide-text flag gets the bar set
	 * to GONE.
	 */
	public void setData(ContentItem contextItem)
	{
		mContentItem = contextItem;

		loadBackgroundColor();
		loadThumbnail();
		loadItemTypeIcon();
		setPromotedIndication();

		if (mContentItem != null)
		{
			if (mContentItem.getIsHideTextOverlay())
			{
				mNameContainerLay.setVisibility(View.GONE);
			}
			else
			{
				loadIteNameAndSetTextColor();
				mNameContainerLay.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Clearing the web view's current parent detaches it, because a view that still has a parent
	 * cannot be added elsewhere. This also removes any other children of that parent. The layout
	 * params are created once and reused.
	 */
	public void setActiveWebView(HtmlViewWrapper mWebView)
	{
		mWebViewContainerLayout.removeAllViews();
		ViewGroup vg = (ViewGroup) mWebView.getParent();
		if (vg != null)
			vg.removeAllViews();

		if (webViewParams == null)
			webViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mWebViewContainerLayout.addView(mWebView, webViewParams);
	}

	public void clearActiveWebView()
	{
		mWebViewContainerLayout.removeAllViews();
	}

	/**
	 * HTML items hide the name bar and icon with INVISIBLE, which keeps their layout space. Any
	 * other type, including null, makes both visible and overrides a name bar hidden by setData,
	 * so the order of calls to these two methods decides the final state.
	 */
	public void applyViewSettingsByContentType(ContentType contentType)
	{
		if (contentType != null && contentType == ContentType.HTML)
		{
			mNameContainerLay.setVisibility(INVISIBLE);
			mItemTypeIcon.setVisibility(INVISIBLE);
		}
		else
		{
			mNameContainerLay.setVisibility(VISIBLE);
			mItemTypeIcon.setVisibility(VISIBLE);
		}
	}
}
