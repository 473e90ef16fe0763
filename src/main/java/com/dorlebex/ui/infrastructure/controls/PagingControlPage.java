/*
 * Shows one page of a paged gallery as a GridView. An inner adapter fills the grid from a list of
 * PresentableObject items, using look settings (frame, title size, margins, image size, resize
 * factor) supplied through setters before the grid binds. Each item's layout is chosen by
 * GalleryItemType, its icon is rounded, and the icon fades in the first time its position is
 * bound; a boolean array sized at construction tracks which positions have been shown. For the
 * desktop type, onTouch turns a press that is held longer than LONG_CLICK_TIME and then moved into
 * a drag. During a drag the other items wobble, the pressed item follows the finger, and any item
 * it overlaps slides into its old slot while the backing list is swapped to match. A shorter press
 * plays a click animation and then reports the item to the click listener, and PagingControl
 * swiping is switched off while a drag is active.
 */
package com.dorlebex.ui.infrastructure.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.logic.login.AppsForKid.ApplicationData;
import com.dorlebex.ui.infrastructure.BaseGalleryActivity.GalleryItemType;
import com.dorlebex.ui.infrastructure.BitmapUtils;
import com.dorlebex.ui.infrastructure.IOnGridViewItemClickListener;
import com.dorlebex.ui.infrastructure.IOnGridViewSizeGotListener;
import com.dorlebex.ui.infrastructure.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;

public class PagingControlPage extends LinearLayout implements
		View.OnTouchListener {
	
	/**
	 * Length in milliseconds of the fade-in played on an icon the first time its position is
	 * bound.
	 */
	private static final long IMAGE_ALPHA_ANIMATION_DURATION = 500;
	
	private Context _context;
	private GridView _pagingControlGridView;
	/**
	 * The list reference is stored as given, so drag swaps reorder the caller's list in place and
	 * the adapter reads items from it by position.
	 */
	public ArrayList<PresentableObject> _galleryItemBeans;
	private Drawable _itemImageFrame;
	private int _itemTitleSize;
	private int _columnsNumber;
	private int _rowsNumber;
	private int _defaultImageRound;
	private int _titleBottomMargin;
	private int _textColorId;
	private int _imageTopMargin;
	private int _imageWidth;
	private int _imageHeight;
	private Drawable _itemImageBackground;
	private Drawable _itemWhiteImageBackground;
	/**
	 * One flag per list position, set once that position's icon has been bound so the fade-in runs
	 * only once. It is sized from the list at construction and resized, keeping its flags, by
	 * setItems.
	 */
	private boolean [] _imagesLoadedMap;
	private int _backgroundExtraSize;
	private int _pageControlHeight;
	/**
	 * Scale applied to frame size, title text size, icon top margin and icon size; 1 keeps the
	 * configured values.
	 */
	private float _itemResizePercent = 1;
	/**
	 * Passed straight to setVisibility on every title, so it takes View.VISIBLE, INVISIBLE or
	 * GONE.
	 */
	private int _titleVisibility = View.VISIBLE;
	private IOnGridViewItemClickListener _onGridViewItemClickListener;
	private IOnGridViewSizeGotListener _onGridViewSizeGotListener;
	
	/**
	 * Set when ACTION_DOWN lands on an item's icon; cleared on ACTION_UP or when a long press
	 * turns into a drag.
	 */
	private boolean _isViewClicked;
	private boolean _isViewDragging;
	/**
	 * Blocks further swaps while one swap slide is playing; the slide's end listener clears it.
	 */
	private boolean _isSwapAnimationInProgress;
	/**
	 * True while the dragged item pulses at a left or right edge; cleared when the finger leaves
	 * the edge, when the edge timer fires, or on release.
	 */
	private boolean _isGapAnimationInProgress;
	/**
	 * Grid child index of the pressed item, found by the hit test; -1 until a press first hits an
	 * item.
	 */
	private int _draggedViewIndex = -1;
	/**
	 * Measured height of the pressed item's title, added to its bottom when testing the bottom
	 * edge so the title stays inside the grid.
	 */
	private int _draggedViewBottomExtra = 0;
	/**
	 * Slot (left, top) the next swapped item slides into; it starts as the dragged item's own
	 * place and moves to each slot vacated by a swap.
	 */
	private int _draggedViewInitialX;
	private int _draggedViewInitialY;
	/**
	 * Slot most recently vacated by a swapped item, where the dragged item is laid out on release;
	 * equal to its start slot if no swap happened.
	 */
	private int _viewToSwichWithDraggedViewInitialX;
	private int _viewToSwichWithDraggedViewInitialY;
	/**
	 * Top padding given to first-row cells and subtracted in the top-edge test; set by
	 * setGridViewItemsSpacing.
	 */
	private int _firstRowTopMarging = 0;
	private static int ANIMATION_DURATION = 250;
	/**
	 * Pixels from the grid's left or right side within which the finger counts as being on that
	 * edge.
	 */
	private static int EGDE_LEFT_AND_RIGHT_DETECTION_MARGIN = 35;
	private long _lastTouchTime = 0;
	/**
	 * Milliseconds dividing a short click from a long press that starts a drag.
	 */
	private static int LONG_CLICK_TIME = 500;
	private Timer _onEdgeTimer;
	/**
	 * Holds original child indices in current list order during a drag, so a swap can find where
	 * the dragged and target items now sit in _galleryItemBeans.
	 */
	private ArrayList<Integer> _itemsCurrentIndexArrayList = null;
	public com.dorlebex.ui.infrastructure.BaseGalleryActivity.GalleryItemType _galleryItemType;
	public PagingControlAdapter _pagingControlAdapter;
	private View _draggedView = null;
	
	/**
	 * Inflates the page layout into this view, attaches the adapter, and for every type except
	 * desktop makes the grid ignore scrolling. A null item list leaves _imagesLoadedMap unset until
	 * setItems gives a list, so a bind of an icon before that would fail.
	 */
	public PagingControlPage(Context context, ArrayList<PresentableObject> galleryItemBeans, GalleryItemType galleryType) 
	{
		super(context);
		_context = context;
		_galleryItemType=galleryType;
		_galleryItemBeans = galleryItemBeans;
		if (galleryItemBeans!=null){
			_imagesLoadedMap = new boolean[galleryItemBeans.size()];
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View currentPagingControlPage = inflater.inflate(R.layout.dorlebex_viewpager_page_view, this);
		_pagingControlGridView = (GridView) currentPagingControlPage.findViewById(R.id.viewpager_page_grid_view);
		_pagingControlGridView.setVerticalScrollBarEnabled(false);
		Logger.d("devlog", " TTT PagingControlPage.this out^^^^^^^^^^^^ "+ PagingControlPage.this);
		// Runs after the first draw and reports the first cell's measured size to the size
		// listener, adding 5 to the height. The listener is read only when this runs, so it may be
		// set after construction. Any exception, such as an empty grid giving no child, is
		// ignored.
		ViewUtils.whatToRunJustAfterViewIsDrawn(PagingControlPage.this, new Runnable() {
			@Override
			public void run() {
				Logger.d("devlog", " TTT PagingControlPage.this in^^^^^^^^^^^^ "+ PagingControlPage.this);
				if (_pagingControlGridView!=null){
					try{
						View item2 = _pagingControlGridView.getChildAt(0);
						int height = item2.getMeasuredHeight();
						if (_onGridViewSizeGotListener!=null){
							_onGridViewSizeGotListener.onSizeGot(item2.getMeasuredWidth(), item2.getMeasuredHeight() +5);
						}
					}catch (Exception e) {}
				}
			}
		});
		
		_pagingControlAdapter=new PagingControlAdapter(galleryType);
		_pagingControlGridView.setAdapter(_pagingControlAdapter);
		
		if (galleryType!=GalleryItemType.DESKTOP_DORLEBEX_ITEM){
			// Returning true only for ACTION_MOVE consumes moves so the grid cannot scroll, while
			// downs and ups still reach the grid and its cells.
			_pagingControlGridView.setOnTouchListener(new OnTouchListener() {//dont give the grid to scroll
				public boolean onTouch(View v, MotionEvent event) {
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});
		}
		
		
	}
	
	/**
	 * Row spacing becomes firsRowTopMargin, and firsRowTopMargin minus verticalSpacing, with a
	 * floor of 1, becomes the first row's top padding. Example: (10, 30) gives spacing 30 and
	 * padding 20; (30, 10) gives spacing 10 and padding 1.
	 */
	public void setGridViewItemsSpacing(int verticalSpacing, int firsRowTopMargin) {
		int spacintId;
		if (firsRowTopMargin - verticalSpacing > 0 ) {
			spacintId = firsRowTopMargin - verticalSpacing; 
		}
		else {
			spacintId = 1;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		_pagingControlGridView.setLayoutParams(params);
		_pagingControlGridView.setVerticalSpacing(firsRowTopMargin);
		_firstRowTopMarging = spacintId;
	}

	/**
	 * The adapter also uses this count: positions below it are the first row and get the extra top
	 * padding.
	 */
	public void setGridColumnsNumber(int columnsNumber) {
		_columnsNumber = columnsNumber;
		_pagingControlGridView.setNumColumns(_columnsNumber);
	}


	public void setGridRowsNumber(int rowsNumber) {
		_rowsNumber = rowsNumber;
	}

	/**
	 * This and the other look setters only store values that getView reads on the next bind; call
	 * them before the grid binds, or call refreshPagingControlPage afterwards.
	 */
	public void setItemResizePercent(float resizePercent) {
		_itemResizePercent = resizePercent;
	}
	
	
	public void setGridItemImageFrame(Drawable imageFrame) {
		_itemImageFrame = imageFrame;
	}
	
	public void setGridItemImageBackgroundRound(int defaultImageRound) {
		_defaultImageRound = defaultImageRound;
	}
	
	public void setGridItemTitleSize(int titleSize) {
		_itemTitleSize = titleSize;
	}
	
	public void setItemBottomMargin(int iconBottomMargin) {
		_titleBottomMargin = iconBottomMargin;
	}
	
	public void setItemImageTopMargin(int imageTopMargin) {
		_imageTopMargin = imageTopMargin;
	}
	
	
	/**
	 * Takes a color resource id, resolved through getResources().getColor at bind time; 0 keeps
	 * the layout's own color.
	 */
	public void setItemTitleColor(int textColor) {
		_textColorId = textColor;
	}

	public void setTitleVisibility(int titleVisibility) {
		_titleVisibility = titleVisibility;
	}
	
	public void setOnGridViewItemClickListener(IOnGridViewItemClickListener onGridViewItemClickListener ) {
		_onGridViewItemClickListener = onGridViewItemClickListener;
	}

	public void setOnGridViewSizeGotListener(IOnGridViewSizeGotListener onGridViewSizeGotListener ) {
		_onGridViewSizeGotListener = onGridViewSizeGotListener;
	}
	
	/**
	 * Rebinds every visible cell from the current list and settings.
	 */
	public void refreshPagingControlPage() {
		if (_pagingControlAdapter != null) {
			_pagingControlAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Re-rounds and sets the icon of one item without rebinding the grid. The list position minus
	 * the first visible position gives the child index, so an item that has no child view returns
	 * at once.
	 */
	public void refreshPagingControlPage(int gridItemIndex, boolean takeIcon) {
		View v = _pagingControlGridView.getChildAt(gridItemIndex
				- _pagingControlGridView.getFirstVisiblePosition());
		if (v == null) {
			return;
		}
		ImageView mImage = (ImageView) v
				.findViewById(R.id.viewpager_grid_item_image_view);

		Drawable d = mImage.getBackground();
		// A missing item or icon leaves the cell's current image unchanged.
		if (_galleryItemBeans.get(gridItemIndex) == null || _galleryItemBeans.get(gridItemIndex).getObjectIcon() == null) {
			return;
		}
		// The icon must be a BitmapDrawable here; any other drawable type throws
		// ClassCastException.
		Bitmap originalIcon = ((BitmapDrawable) _galleryItemBeans.get(
				gridItemIndex).getObjectIcon()).getBitmap();
		Bitmap roundedIcon;
		// Desktop items are rounded by image, and all others with the configured corner radius,
		// the same way getView does it.
		if (_galleryItemType==GalleryItemType.DESKTOP_DORLEBEX_ITEM){
			roundedIcon = BitmapUtils.getRoundedImageByBitmap(originalIcon);
		} else {
			roundedIcon = BitmapUtils.getRoundedBitmap(originalIcon,
					_defaultImageRound);
		}
		if (roundedIcon != null)
			mImage.setBackgroundDrawable(new BitmapDrawable(roundedIcon));
	}
	
	/**
	 * Inflates, without a parent, the same layout the adapter uses for the given type and returns
	 * its measured height; a type without a case returns 0.
	 */
	public int getGridViewItemHeight(GalleryItemType galleryItemType) {
		View v=null;
		switch (galleryItemType) {
			case BROWSER_GALLERY_ITEM: {
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.dorlebex_viewpager_page_background_item,null);
				break;
			}
			case CHANNEL_GALLERY_ITEM: {
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.dorlebex_viewpager_page_mask_text_on_top_item,null);
				break;
			}
			case VIDEO_GALLERY_ITEM:
			case GAME_GALLERY_ITEM:	{
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.dorlebex_viewpager_page_mask_item,null);
				break;
			}
			case DESKTOP_DORLEBEX_ITEM:	{
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.dorlebex_viewpager_page_mask_item,null);
				break;
			}
			default:
				break;
		}
		if (v!=null){
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			return v.getMeasuredHeight();
		}
		return 0;
	}
	
	public void setGridItemImageSize(int imageWidth, int imageHeight) {
		_imageWidth = imageWidth;
		_imageHeight = imageHeight;
	}

	/**
	 * Builds the rounded default thumbnail once and caches it, so a corner radius set later is not
	 * applied to it. If building throws, null is returned and the build is tried again on the next
	 * call.
	 */
	public Drawable getDefaultBackgroundImage() {
		if (_itemImageBackground!=null) return _itemImageBackground;
		try {
			Bitmap originalIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.thumb_default)).getBitmap();
			Bitmap roundedIcon = BitmapUtils.getRoundedBitmap(originalIcon,_defaultImageRound);
			_itemImageBackground = new BitmapDrawable(_context.getResources(),roundedIcon);
		} catch (Exception e) {
		}
		return _itemImageBackground;
		
	}

	/**
	 * Same lazy build and cache as getDefaultBackgroundImage, using the white backing thumbnail.
	 */
	public Drawable getWhiteDefaultBackgroundImage() {
		if (_itemWhiteImageBackground!=null) return _itemWhiteImageBackground;
		try {
			Bitmap originalIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.thumb_white_background_for_transperent_icons)).getBitmap();
			Bitmap roundedIcon = BitmapUtils.getRoundedBitmap(originalIcon,_defaultImageRound);
			_itemWhiteImageBackground = new BitmapDrawable(_context.getResources(),roundedIcon);
		} catch (Exception e) {
		}
		return _itemWhiteImageBackground;
		
	}
	
	/**
	 * Added to image width and height only for items without an icon, so the placeholder can be
	 * drawn larger than real icons.
	 */
	public void setGridItemBackgroundExtraSize(int backgroundExtraSize) {
		_backgroundExtraSize = backgroundExtraSize;
	}

	/**
	 * Fades the image from 10% to full opacity over IMAGE_ALPHA_ANIMATION_DURATION.
	 */
	public void startAnimation(ImageView image) {
		Animation anim = new AlphaAnimation(0.1f, 1.0f);
		anim.setDuration(IMAGE_ALPHA_ANIMATION_DURATION);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {}
		});
		image.startAnimation(anim);
	}

	/**
	 * Only the height is kept; the width argument is not stored.
	 */
	public void setPagingControlSize(int width, int height) {
		_pageControlHeight = height;
	}


	/**
	 * Binds list positions to grid cells. getItem always returns null, so click handling and drags
	 * work from positions and the outer list.
	 */
	public class PagingControlAdapter extends BaseAdapter {
		/**
		 * Holds the item for the getView call that is running; the click listener reads the list
		 * by position instead.
		 */
		private PresentableObject _itemBean;
		private Drawable _icon;
		private GalleryItemType _galleryItemType;

		@Override
		public int getCount() {
			// Reads the outer list directly, so the list must be non-null by the time the grid
			// asks for the count.
			return _galleryItemBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Desktop native apps have their own layout, so the grid recycles their cells apart
			// from the others.
			PresentableObject itemBean = _galleryItemBeans.get(position);
			return (_galleryItemType == GalleryItemType.DESKTOP_DORLEBEX_ITEM && itemBean != null && ((ApplicationData)itemBean).isNativeApp()) ? 1 : 0;
		}

		public PagingControlAdapter(GalleryItemType galleryItemType) {
			_galleryItemType=galleryItemType;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			_itemBean = _galleryItemBeans.get(position);
			// The layout is chosen only when no recycled view is given; getItemViewType makes the
			// grid recycle a cell only for an item of the same layout.
			if (convertView==null){
				switch (_galleryItemType) {
				case BROWSER_GALLERY_ITEM: {
					LayoutInflater inflater = (LayoutInflater) _context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater
							.inflate(
									R.layout.dorlebex_viewpager_page_background_item,
									null);
					break;
				}
				case CHANNEL_GALLERY_ITEM: {
					LayoutInflater inflater = (LayoutInflater) _context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater
							.inflate(
									R.layout.dorlebex_viewpager_page_mask_text_on_top_item,
									null);
					break;
				}
				case VIDEO_GALLERY_ITEM:
				case GAME_GALLERY_ITEM: {
					LayoutInflater inflater = (LayoutInflater) _context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater
							.inflate(
									R.layout.dorlebex_viewpager_page_mask_item,
									null);
					break;
				}
				case DESKTOP_DORLEBEX_ITEM: {
					// In the desktop grid every item is cast to ApplicationData; native apps get
					// their own layout.
					if (_itemBean != null && ((ApplicationData)_itemBean).isNativeApp()) {
						LayoutInflater inflater = (LayoutInflater) _context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater
								.inflate(
										R.layout.dorlebex_viewpager_page_native_app_item,
										null);
					} else {
						LayoutInflater inflater = (LayoutInflater) _context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater
								.inflate(
										R.layout.dorlebex_viewpager_page_mask_item,
										null);
					}
					break;
				}
				default:
					break;
				}
				if (convertView != null) {
					holder = new ViewHolder();
					// A copy of holder that the anonymous click listener can capture.
					ViewHolder holderRef=holder; /** item final holder for pass to listener*/
					holder.nameTextView = (TextView) convertView
							.findViewById(R.id.viewpager_grid_item_text_view);
					holder.iconImageView = (ImageView) convertView
							.findViewById(R.id.viewpager_grid_item_image_view);
					holder.iconWhiteBackgroundImageView = (ImageView) convertView
							.findViewById(R.id.icon_white_background);
					holder.backgroundImageView = (ImageView) convertView
							.findViewById(R.id.viewpager_grid_item_frame_image_view);
					holder.containerLinearLayout = (RelativeLayout) convertView
							.findViewById(R.id.viewpager_grid_item_container);
					// Desktop cells get no click listener here; their clicks arrive through
					// onTouch instead.
					if (_galleryItemType != GalleryItemType.DESKTOP_DORLEBEX_ITEM) {
						holder.iconImageView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Plays the click animation on the cell's container and
										// reports the item only when it ends. The list size is
										// checked again because the list can change while the
										// animation runs.
										Animation animation = AnimationUtils
												.loadAnimation(_context,
														R.anim.image_click_anim);
										animation
												.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(
															Animation animation) {
													}

													@Override
													public void onAnimationRepeat(
															Animation animation) {
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														if (_galleryItemBeans != null
																&& _galleryItemBeans
																		.size() > position
																&& _onGridViewItemClickListener != null) {
															_onGridViewItemClickListener
																	.onItemClick(_galleryItemBeans
																			.get(position));
														}
													}
												});
										holderRef.containerLinearLayout.startAnimation(animation);
									}
								});
					}
					convertView.setTag(holder);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			if (_itemBean != null) {
				// The frame is sized from its intrinsic size times the resize factor; for example,
				// a 100x120 frame at 0.8 becomes 80x96. Desktop cells show the white backing image
				// with the same params so it matches the frame.
				if (_itemImageFrame != null) {
					holder.backgroundImageView.setImageDrawable(_itemImageFrame);
					RelativeLayout.LayoutParams currentLayoutParams = (RelativeLayout.LayoutParams) holder.backgroundImageView.getLayoutParams();
					currentLayoutParams.height = (int) (_itemImageFrame.getIntrinsicHeight() * _itemResizePercent);
					currentLayoutParams.width  = (int) (_itemImageFrame.getIntrinsicWidth()  * _itemResizePercent);
					holder.backgroundImageView.setLayoutParams(currentLayoutParams);
					if (_galleryItemType == GalleryItemType.DESKTOP_DORLEBEX_ITEM
							&& holder.iconWhiteBackgroundImageView != null) {
						holder.iconWhiteBackgroundImageView.setVisibility(View.VISIBLE);
						holder.iconWhiteBackgroundImageView.setLayoutParams(currentLayoutParams);
					} else if (holder.iconWhiteBackgroundImageView != null) {
						holder.iconWhiteBackgroundImageView.setVisibility(View.GONE);
					}
				}
				String name = _itemBean.getObjectName();
				holder.nameTextView.setVisibility(_titleVisibility);
				// 0 keeps the layout's text size; otherwise the size is scaled, for example 14 at
				// 0.8 gives 11.2.
				if (_itemTitleSize != 0) {
					holder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) _itemTitleSize * _itemResizePercent);
				}
				
				if (name != null) {
					holder.nameTextView.setText(_itemBean.getObjectName());
				} 
				
				// With a bottom margin the title is padded and, if an image width is known, fixed
				// to that width and centered; without one, a black shadow is drawn behind a
				// non-null title.
				if (_titleBottomMargin != 0) {
					holder.nameTextView.setPadding(0, 0, 0, _titleBottomMargin);
					if (_imageWidth!=0){
						holder.nameTextView.setWidth(_imageWidth);
						holder.nameTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					}
				}
				else if (name != null){
					holder.nameTextView.setShadowLayer(2, -1, 1, Color.BLACK);
				}
				if (_textColorId != 0) {
					holder.nameTextView.setTextColor(getResources().getColor(_textColorId));
				}
				
				
				// A non-zero top margin places the icon by the scaled margin; 0 centers the icon
				// in its container.
				if (_imageTopMargin != 0) {
					RelativeLayout.LayoutParams currentLayoutParams = (RelativeLayout.LayoutParams) holder.iconImageView.getLayoutParams();
					currentLayoutParams.topMargin = (int) (_imageTopMargin * _itemResizePercent);
					holder.iconImageView.setLayoutParams(currentLayoutParams);						}
				else{
					RelativeLayout.LayoutParams currentLayoutParams = (RelativeLayout.LayoutParams) holder.iconImageView.getLayoutParams();
					currentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					holder.iconImageView.setLayoutParams(currentLayoutParams);

				}
					
				// An item with an icon gets the icon size times the factor; for example, 80x80 at
				// 0.8 becomes 64x64.
				if (_itemBean.getObjectIcon() != null) {
					
					if (_imageWidth != 0 && _imageHeight != 0) {
						RelativeLayout.LayoutParams currentLayoutParams = (RelativeLayout.LayoutParams) holder.iconImageView.getLayoutParams();
						currentLayoutParams.height = (int) (_imageHeight * _itemResizePercent);
						currentLayoutParams.width  = (int) (_imageWidth  * _itemResizePercent);
						holder.iconImageView.setLayoutParams(currentLayoutParams);
					}
					
					
					// Native apps are rounded from the drawable itself; other icons are treated as
					// BitmapDrawable and rounded with the configured radius.
					if ((_itemBean instanceof ApplicationData) && ((ApplicationData)_itemBean).isNativeApp()) {
						holder.iconImageView.setBackgroundDrawable(BitmapUtils.getRoundedImageByDrawable(_itemBean.getObjectIcon()));	
					} else {
						Bitmap originalIcon = ((BitmapDrawable) _galleryItemBeans.get(position).getObjectIcon()).getBitmap();
						Bitmap roundedIcon = BitmapUtils.getRoundedBitmap(originalIcon,_defaultImageRound);
						if (roundedIcon != null)
							holder.iconImageView.setBackgroundDrawable(new BitmapDrawable(roundedIcon));
					}

					// Only the first bind of a position plays the fade-in; later binds of that
					// position, including recycled ones, do not.
					if (!_imagesLoadedMap[position]){
						 startAnimation(holder.iconImageView);
					}
					_imagesLoadedMap[position]=true;
				} else {
					// Without an icon the placeholder is the image size plus the extra size, times
					// the factor; for example, 80 plus 10 at 1.0 gives 90x90.
					if (_imageWidth != 0 && _imageHeight != 0) {
						RelativeLayout.LayoutParams currentLayoutParams = (RelativeLayout.LayoutParams) holder.iconImageView.getLayoutParams();
						currentLayoutParams.height = (int) ((_imageHeight + _backgroundExtraSize)* _itemResizePercent);
						currentLayoutParams.width  = (int) ((_imageWidth  + _backgroundExtraSize)* _itemResizePercent);
						holder.iconImageView.setLayoutParams(currentLayoutParams);
					}
				
					holder.iconImageView
							.setBackgroundDrawable(getDefaultBackgroundImage());
				}
				convertView.setVisibility(VISIBLE);
			} else {
				// A null item keeps its cell but hides it, so the grid still reserves the slot.
				holder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) _itemTitleSize
						* _itemResizePercent);
				convertView.setVisibility(INVISIBLE);
			}
			// Cells at positions below the column count form the first row and get the extra top
			// padding; the others get none, as a recycled cell may come from the first row.
			if ( position < _columnsNumber) {
				convertView.setPadding(0, _firstRowTopMarging, 0, 0);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
			return convertView;
		}
	}
	
	/**
	 * Child lookups cached on each cell's tag. A field is null when the inflated layout lacks that
	 * id, which is why iconWhiteBackgroundImageView is null-checked before use.
	 */
	static private class ViewHolder {
		public TextView nameTextView;
		public ImageView iconImageView;
		private ImageView iconWhiteBackgroundImageView;
		public ImageView backgroundImageView;
		public RelativeLayout containerLinearLayout; 
	}

	/**
	 * Wobble that rotates between -2 and 2 degrees around the center, reversing every 60 ms until
	 * it is cleared or replaced.
	 */
	private Animation createFastRotateAnimation() {
		Animation anim = new RotateAnimation(-2f, 2f,
			    Animation.RELATIVE_TO_SELF, 0.5f,
			    Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(60);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
		return anim;
	}
	
	/**
	 * Starts the wobble on every shown child except the dragged one, and records the dragged one's
	 * child index.
	 */
	private void startAnimateAllItemsButSelectedItem() {
		for (int i = 0; i < _pagingControlGridView.getCount(); i++) {
			View v = _pagingControlGridView.getChildAt(i);
			if (v.isShown() && !v.equals(_draggedView)) {
				Animation anim = createFastRotateAnimation();
				v.startAnimation(anim);

			} else if (v.equals(_draggedView)) {
				_draggedViewIndex = i;

			}
		}

	}
	
	/**
	 * Clears the animation on every shown child, which ends both the wobbles and the dragged
	 * item's enlargement.
	 */
	private void stopAnimationForAllItems() {
		for (int i = 0; i < _pagingControlGridView.getCount(); i++) {
			View v = _pagingControlGridView.getChildAt(i);
			if (v.isShown()) {
				v.clearAnimation();
			}
		}
	}
	
	/**
	 * Plays the click animation on the pressed cell's container, then reports the list item at
	 * _draggedViewIndex as clicked.
	 */
	private void startClickedItemAnimation() {
		Animation animation = AnimationUtils.loadAnimation(_context,R.anim.image_click_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				if (_galleryItemBeans != null	&& _onGridViewItemClickListener != null) {
					_onGridViewItemClickListener.onItemClick(_galleryItemBeans	.get(_draggedViewIndex));
				}
			}
		});
		RelativeLayout item = (RelativeLayout)_draggedView.findViewById(R.id.viewpager_grid_item_container);
		item.startAnimation(animation);

	}
	
	/**
	 * The time since the last ACTION_DOWN decides between click and drag. This returns true only
	 * for desktop-grid moves; every other event returns false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		long pressedTime = System.currentTimeMillis() - _lastTouchTime;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				_lastTouchTime = System.currentTimeMillis();
				// Besides returning a hit, the test records the pressed view, its index and its
				// title height for later drag steps.
				if (isPointingOnItem(event.getRawX(), event.getRawY())) {
					_isViewClicked = true;
					if (_galleryItemType==GalleryItemType.DESKTOP_DORLEBEX_ITEM){
						// The index map is rebuilt at each desktop press on an item, so it always
						// matches the cells on screen.
						initItemsCurrentIndexArrayList();
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (_galleryItemType==GalleryItemType.DESKTOP_DORLEBEX_ITEM){
					// The first move after a press held past LONG_CLICK_TIME starts the drag once.
					// Both slot fields begin at the pressed item's own position.
					if (_isViewClicked && pressedTime > LONG_CLICK_TIME) {
						PagingControl.setSwipeState(false);
						startAnimateAllItemsButSelectedItem();
						animateDragged();
						_isViewClicked = false;
						_isViewDragging = true;
						_draggedViewInitialX = _draggedView.getLeft();
						_draggedViewInitialY = _draggedView.getTop();
						_viewToSwichWithDraggedViewInitialX = _draggedViewInitialX;
						_viewToSwichWithDraggedViewInitialY = _draggedViewInitialY;
					}
					if (_isViewDragging) {
						moveDraggedView((int) event.getX(), (int) event.getY());
						swapItemsIfNedded();
					}
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (_galleryItemType==GalleryItemType.DESKTOP_DORLEBEX_ITEM){
					if (_isViewDragging) {
						
						if (_onEdgeTimer != null) {
							_onEdgeTimer.cancel();
						}
						_isGapAnimationInProgress = false;
						_isViewDragging = false;
						// Drops the dragged view into the slot last vacated by a swap, or back
						// into its start slot if no swap happened, then rebinds all cells from the
						// reordered list.
						_draggedView.layout(_viewToSwichWithDraggedViewInitialX, _viewToSwichWithDraggedViewInitialY, _draggedView.getWidth() + _viewToSwichWithDraggedViewInitialX, _draggedView.getHeight() + _viewToSwichWithDraggedViewInitialY);
						_pagingControlAdapter.notifyDataSetChanged();
					}
					// Swiping is turned back on at every desktop release, even when no drag took
					// place.
					PagingControl.setSwipeState(true);
					stopAnimationForAllItems();
				}
				// A press released before LONG_CLICK_TIME counts as a click; for desktop cells
				// this is the only path to the click listener.
				if (_isViewClicked && pressedTime < LONG_CLICK_TIME) {
					startClickedItemAnimation();
				}
				_isViewClicked = false;
				break;
			}
		}

		return false;
	}
	
	/**
	 * Centers the dragged view on (x, y); for example, a 100x120 view at (300, 400) gets left 250
	 * and top 340. The vertical position is held where the view would cross the top or bottom
	 * edge. At a side edge the horizontal position is held, and the pulse and timer start once;
	 * leaving the edge restores the enlargement and cancels the timer.
	 */
	private void moveDraggedView(int x, int y) {
		int draggedViewWidth = _draggedView.getMeasuredWidth();
		int draggedViewHeight = _draggedView.getMeasuredHeight();
		int left = x - draggedViewWidth * 1 / 2;
		int top = y - draggedViewHeight * 1 / 2;
		if (isOnTopEdge(top) || isOnBottomEdge(top + draggedViewHeight)) {
			top = _draggedView.getTop();
		}
	
		if (isOnLeftEdge(x) || isOnRightEdge(x)) {
			left = _draggedView.getLeft();
			if (!_isGapAnimationInProgress) {
				animateOnTheEdge();
				startOnEdgeTimer();
			}
		} else if (_isGapAnimationInProgress) {
				animateDragged();
				_isGapAnimationInProgress = false;
				if (_onEdgeTimer != null) {
					_onEdgeTimer.cancel();
				}
		}
		_draggedView.layout(left, top, left + draggedViewWidth, top + draggedViewHeight);
	}
	
	/**
	 * Compares the raw screen point against each shown child's icon rectangle on screen. The first
	 * match becomes the pressed item and its index, view and title height are stored. The tests
	 * are strict, so a point exactly on a border does not match.
	 */
	private boolean isPointingOnItem(float x, float y) {
		for (int i = 0; i < _pagingControlGridView.getCount(); i++) {
			View v = _pagingControlGridView.getChildAt(i);
			if (v.isShown()) {
				ImageView iconImage = (ImageView) v.findViewById(R.id.viewpager_grid_item_image_view);
				if (iconImage != null) {
					int[] ltwh = new int[2];
					iconImage.getLocationOnScreen(ltwh);
					if (isPointIsInsideViewBounds(x, y, iconImage, ltwh[0], ltwh[1])) {
						_draggedViewIndex = i;
						_draggedView = _pagingControlGridView.getChildAt(_draggedViewIndex);
						_draggedViewBottomExtra = _draggedView.findViewById(R.id.viewpager_grid_item_text_view).getMeasuredHeight();
						return true;
					}
				}
				
			}
		}
		return false;
	}
	private boolean isPointIsInsideViewBounds(float x, float y, View v, int left,int top) {
		return x > left && x < (left + v.getWidth()) && y > top && y < (top + v.getHeight());
	}
	/**
	 * Enlarges the dragged view to 130% around its center and keeps it at that size after the
	 * animation ends.
	 */
	private void animateDragged()
	{
		
		ScaleAnimation anim = new ScaleAnimation(1, 1.3f, 1, 1.3f, _draggedView.getWidth()/2, _draggedView.getHeight()/2);
		anim.setDuration(ANIMATION_DURATION);
		anim.setFillAfter(true); 
		anim.setFillEnabled(true);
		_draggedView.clearAnimation();
		_draggedView.startAnimation(anim);
	}
	
	/**
	 * Any shown child other than the dragged one that overlaps it triggers a swap, unless a swap
	 * slide is already playing. Because swapItems sets that flag, at most one swap starts per
	 * call.
	 */
	private void swapItemsIfNedded() {
		for (int i = 0; i < _pagingControlGridView.getCount(); i++) {
			View viewToSwichWith = _pagingControlGridView.getChildAt(i);
			if (i != _draggedViewIndex && viewToSwichWith.isShown() && isViewCollidesWithDraggingItem(viewToSwichWith) && !_isSwapAnimationInProgress) {
				
				swapItems(viewToSwichWith, i);
				
			}
		}
	}
			
	
	/**
	 * Tests overlap of the two frame images in screen coordinates; frames that only touch at an
	 * edge do not count.
	 */
	private  boolean isViewCollidesWithDraggingItem(View view) {
		ImageView draggedImage = (ImageView) _draggedView.findViewById(R.id.viewpager_grid_item_frame_image_view);
		ImageView imageToCheckWith = (ImageView) view.findViewById(R.id.viewpager_grid_item_frame_image_view);
		
		int[] ltwh = new int[2];
		draggedImage.getLocationOnScreen(ltwh);
		final int left1 = ltwh[0];
		final int right1 = left1 + draggedImage.getWidth();
		final int top1 = ltwh[1];
		final int bottom1 = top1 + draggedImage.getHeight();
		final Rect rect1 = new Rect(left1, top1, right1, bottom1);

		int[] ltwh2 = new int[2];
		imageToCheckWith.getLocationOnScreen(ltwh2);
		final int left2 = ltwh2[0];
		final int right2 = left2 + imageToCheckWith.getWidth();
		final int top2 = ltwh2[1];
		final int bottom2 = top2 + imageToCheckWith.getHeight();
		final Rect rect2 = new Rect(left2, top2, right2, bottom2);

		return Rect.intersects(rect1, rect2);
	}
	/**
	 * Slides the other view from its slot to the dragged item's slot. When the slide ends, the
	 * view is laid out there for real, its vacated slot becomes the dragged item's new target, its
	 * wobble restarts, and the next swap is allowed.
	 */
	private void animateMoveToNewPosition(final View viewToSwichWith,
			final int viewToSwapWithIndex, Point from, Point to) {

		AnimationSet animSet = new AnimationSet(true);
		animSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				viewToSwichWith.layout(_draggedViewInitialX,
						_draggedViewInitialY, viewToSwichWith.getWidth()
								+ _draggedViewInitialX,
						viewToSwichWith.getHeight() + _draggedViewInitialY);
				_draggedViewInitialX = _viewToSwichWithDraggedViewInitialX;
				_draggedViewInitialY = _viewToSwichWithDraggedViewInitialY;
				Animation anim = createFastRotateAnimation();
				viewToSwichWith.startAnimation(anim);
				_isSwapAnimationInProgress = false;
			}
		});
		Animation translateAnimation = createTranslateAnimation(from, to);
		animSet.addAnimation(translateAnimation);
		viewToSwichWith.clearAnimation();
		viewToSwichWith.startAnimation(animSet);
	}
	/**
	 * Moves by the difference between the points; for example, from (200, 0) to (0, 0) moves -200
	 * in x. The view stays at the end point after finishing.
	 */
	private TranslateAnimation createTranslateAnimation(Point from, Point to) {
		int xDiff = to.x - from.x;
		int yDiff = to.y - from.y;
		TranslateAnimation translateAnimation = new TranslateAnimation(0, xDiff, 0, yDiff);
		translateAnimation.setDuration(ANIMATION_DURATION);
		translateAnimation.setFillEnabled(true);
		translateAnimation.setFillAfter(true);
		translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		return translateAnimation;
	}
	
	/**
	 * Records the target's slot as the newly vacated one, starts its slide, then swaps the two
	 * list entries at the positions found through the index map so the data order matches what the
	 * user sees.
	 */
	private void swapItems(final View viewToSwichWith,
			final int viewToSwapWithIndex) {
		_isSwapAnimationInProgress = true;
		_viewToSwichWithDraggedViewInitialX = viewToSwichWith.getLeft();
		_viewToSwichWithDraggedViewInitialY = viewToSwichWith.getTop();
		Point from = new Point(_viewToSwichWithDraggedViewInitialX,
				_viewToSwichWithDraggedViewInitialY);
		Point to = new Point(_draggedViewInitialX, _draggedViewInitialY);
		animateMoveToNewPosition(viewToSwichWith, viewToSwapWithIndex, from, to);
		int draggedPositionInArray = 0;
		int viewToSwapArrayIndex = 0;
		// The loop looks up where each index currently sits; a position that is not found stays 0.
		for (int i = 0; i < _itemsCurrentIndexArrayList.size(); i++) {
			if (_itemsCurrentIndexArrayList.get(i).intValue() == _draggedViewIndex) {
				draggedPositionInArray = i;
			} else if (_itemsCurrentIndexArrayList.get(i).intValue() == viewToSwapWithIndex) {
				viewToSwapArrayIndex = i;
			}
		}
		Collections.swap(_itemsCurrentIndexArrayList, viewToSwapArrayIndex,draggedPositionInArray);
		Collections.swap(_galleryItemBeans, viewToSwapArrayIndex,draggedPositionInArray);
	}
	/**
	 * Fills the map with 0 to childCount-1, so each list position starts matched to its own child.
	 */
	private void initItemsCurrentIndexArrayList() {
		_itemsCurrentIndexArrayList = new ArrayList<Integer>();
		int itemsCount = _pagingControlGridView.getChildCount();
		for (int i = 0; i < itemsCount; i++) {
			_itemsCurrentIndexArrayList.add(Integer.valueOf(i));
		}
	}
	/**
	 * Pulses the dragged view between 2/3 and 1.5 times its size, pivoting at three quarters of
	 * its size, reversing every 200 ms until replaced.
	 */
	private void animateOnTheEdge() {
		_isGapAnimationInProgress = true;
		ScaleAnimation anim = new ScaleAnimation(0.667f, 1.5f, 0.667f, 1.5f, _draggedView
				.getMeasuredWidth() * 3 / 4, _draggedView.getMeasuredHeight() * 3 / 4);
		anim.setDuration(200);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		_draggedView.clearAnimation();
		_draggedView.startAnimation(anim);
	}
	/**
	 * True when x lies within EGDE_LEFT_AND_RIGHT_DETECTION_MARGIN of the grid's right side.
	 */
	private boolean isOnRightEdge(int x) {
		return x >= _pagingControlGridView.getRight()
				- EGDE_LEFT_AND_RIGHT_DETECTION_MARGIN;
	}
	/**
	 * True when x lies within EGDE_LEFT_AND_RIGHT_DETECTION_MARGIN of the grid's left side.
	 */
	private boolean isOnLeftEdge(int x) {
		return x <= _pagingControlGridView.getLeft() + EGDE_LEFT_AND_RIGHT_DETECTION_MARGIN;
	}
	/**
	 * For items below the first row, the first-row padding is subtracted from the proposed top
	 * before it is compared with the grid's top.
	 */
	private boolean isOnTopEdge(int top) {
		int yTochekck = top;
		if (_draggedViewIndex>=_columnsNumber){
			yTochekck -= _firstRowTopMarging;
		}
		return  yTochekck <= _pagingControlGridView.getTop();
	}
	/**
	 * The title height is added so the whole cell, title included, must stay above the grid's
	 * bottom.
	 */
	private boolean isOnBottomEdge(int y) {
		return y + _draggedViewBottomExtra >= _pagingControlGridView.getBottom();
	}
	
	/**
	 * After 2 seconds at an edge, ends the pulse state and re-applies the enlargement. The task
	 * fires on the Timer's own thread and posts both to the UI thread.
	 */
	private void startOnEdgeTimer() {
		_onEdgeTimer = new java.util.Timer();
		_onEdgeTimer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						_isGapAnimationInProgress = false;
						animateDragged();
					}
				});
			}
		}, 2000);
	}

	public GridView getGridView() {
		return _pagingControlGridView;
	}
	

	/**
	 * Replaces the list reference and resizes the loaded-image flags to it, keeping the flags of
	 * positions it already had; it does not refresh the grid.
	 */
	public void setItems(ArrayList<PresentableObject> galleryItemsArrayList) {
		_galleryItemBeans = galleryItemsArrayList;
		if (galleryItemsArrayList!=null){
			_imagesLoadedMap = _imagesLoadedMap==null ? new boolean[galleryItemsArrayList.size()] : Arrays.copyOf(_imagesLoadedMap, galleryItemsArrayList.size());
		}
	}

	/**
	 * Returns the icon of the list item at itemIndex; the index must be within the list.
	 */
	public Drawable getGaleryImageByIndex(int itemIndex){
		PresentableObject obj = _galleryItemBeans.get(itemIndex);
		return obj.getObjectIcon();
	}
	
	public int getFirstRowTopMarging() {
		return _firstRowTopMarging;
	}
	
}
