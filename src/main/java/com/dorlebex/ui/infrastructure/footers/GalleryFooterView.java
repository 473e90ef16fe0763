/*
 * Builds the footer bar of a gallery screen by inflating a layout into itself and exposing public,
 * my and favorites buttons plus a page indicator, whose clicks it forwards to one registered
 * IOnGalleryFooterMenuClickListener. Callers set the page count and current page, and switch each
 * button between enabled and disabled with setMenuItemState. The disabled branch swaps in the
 * disabled button drawable and a grey title colour, and updates the logo thumbnail; for BROWSER it
 * also sets the screen title. Drawables are loaded lazily into fields on first use and reused on
 * later calls.
 */
package com.dorlebex.ui.infrastructure.footers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.ui.DesktopActivity;
import com.dorlebex.ui.infrastructure.BitmapUtils;
import com.dorlebex.ui.infrastructure.IOnIndicatorClickListener;
import com.dorlebex.ui.infrastructure.controls.PageIndicatorControl;

public class GalleryFooterView extends LinearLayout {

	private Context _context;
	/**
	 * Lazily filled drawable cache. BROWSER and TV share these fields, so whichever branch of
	 * setMenuItemState loads a field first decides the drawable reused on every later call.
	 */
	private Drawable _publicDrawable, _myDrawable, _favoritesDrawable, _publicDisableDrawable, _myWebDisableDrawable, _favoritesDisableDrawable, _publicThumbDrawable, _myThumbDrawable, _favoritesThumbDrawable;

	/**
	 * Gallery categories, each with a fixed numeric id from 0 to 3 that getGalleryMenuOption(int)
	 * maps back to the constant.
	 */
	public enum GalleryDataType {
		ALL(0), PUBLIC(1), PRIVATE(2), FAVORITES(3);

		private int _id;

		GalleryDataType(int id) {
			_id = id;
		}

		public int getId() {
			return _id;
		}

		/**
		 * Maps an id back to its constant, for example 2 gives PRIVATE; any value outside 0 to 3
		 * gives null.
		 */
		public static GalleryDataType getGalleryMenuOption(int pos) {
			GalleryDataType menuOption = null;
			switch (pos) {
			case 0:
				menuOption = GalleryDataType.ALL;
				break;
			case 1:
				menuOption = GalleryDataType.PUBLIC;
				break;
			case 2:
				menuOption = GalleryDataType.PRIVATE;
				break;
			case 3:
				menuOption = GalleryDataType.FAVORITES;
				break;
			}

			return menuOption;
		}

		/**
		 * Matches against the default enum names, so "FAVORITES" gives FAVORITES. "ALL", unknown
		 * strings and null all give null, because ALL has no branch here.
		 */
		public static GalleryDataType getGalleryMenuOption(String optionName) {
			GalleryDataType menuOption = null;
			try {
				if (optionName != null) {
					if (optionName.equals(GalleryDataType.PUBLIC.toString())) {
						menuOption = PUBLIC;
					} else if (optionName.equals(GalleryDataType.PRIVATE.toString())) {
						menuOption = PRIVATE;
					} else if (optionName.equals(GalleryDataType.FAVORITES.toString())) {
						menuOption = FAVORITES;
					}
				}
			} catch (Exception ex) {
				menuOption = null;
			}

			return menuOption;
		}
	}

	private ImageView _publicImageView;
	private ImageView _myImageView;
	private ImageView _favoritesImageView;

	private TextView _publicTitleTextView;
	private TextView _myTitleTextView;
	private TextView _favoritesTitleTextView;

	private PageIndicatorControl _pageIndicatorView;
	private ImageView _allWebSitesImageView;

	private TextView _screenTitleTextView;

	/**
	 * Stays null until set; every click handler checks it, so clicks before registration are
	 * dropped.
	 */
	private IOnGalleryFooterMenuClickListener _onGalleryFooterMenuClickListener;

	/**
	 * Inflates gallery_footer with this view as the root and looks up its children once. Every
	 * later method relies on these references being non-null.
	 */
	public GalleryFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this._context = context;

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.gallery_footer, this);

		_publicImageView = (ImageView) v
				.findViewById(R.id.gallery_footer_public_button_image_view);
		_myImageView = (ImageView) v
				.findViewById(R.id.gallery_footer_my_button_image_view);
		_favoritesImageView = (ImageView) v
				.findViewById(R.id.gallery_footer_favorites_button_image_view);
		_publicTitleTextView = (TextView) v
				.findViewById(R.id.gallery_footer_public_text_view);
		_myTitleTextView = (TextView) v
				.findViewById(R.id.gallery_footer_my_text_view);
		_favoritesTitleTextView = (TextView) v
				.findViewById(R.id.gallery_footer_favorites_text_view);
		_pageIndicatorView = (PageIndicatorControl) v
				.findViewById(R.id.gallery_footer_page_indicator);
		_allWebSitesImageView = (ImageView) v
				.findViewById(R.id.gallery_footer_screen_logo_image_view);
		_screenTitleTextView = (TextView) v
				.findViewById(R.id.gallery_footer_screen_title_text_view);

		// Only NORMAL-size screens hide the three button titles. Small, large and xlarge layouts
		// show them.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			_publicTitleTextView.setVisibility(View.GONE);
			_myTitleTextView.setVisibility(View.GONE);
			_favoritesTitleTextView.setVisibility(View.GONE);
		} else {
			_publicTitleTextView.setVisibility(View.VISIBLE);
			_myTitleTextView.setVisibility(View.VISIBLE);
			_favoritesTitleTextView.setVisibility(View.VISIBLE);
		}

		_publicImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onGalleryFooterMenuClickListener != null) {
					_onGalleryFooterMenuClickListener.onPublicButtonClick();
				}
			}
		});
		
		_myImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onGalleryFooterMenuClickListener != null) {
					_onGalleryFooterMenuClickListener.onMyButtonClick();
				}
			}
		});
		
		_favoritesImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onGalleryFooterMenuClickListener != null) {
					_onGalleryFooterMenuClickListener.onFavoritesButtonClick();
				}
			}
		});
		
		// Passes the page indicator's index through unchanged as onIndicatorClick.
		_pageIndicatorView.setOnIndicatorClickListener(new IOnIndicatorClickListener() {
			@Override
			public void onIndicatorClick(int i) {
				if (_onGalleryFooterMenuClickListener != null) {
					_onGalleryFooterMenuClickListener.onIndicatorClick(i);
				}
			}			
		});
	}
	
	public void setOnGalleryFooterMenuClickListener(IOnGalleryFooterMenuClickListener onGalleryFooterMenuClickListener){
		_onGalleryFooterMenuClickListener = onGalleryFooterMenuClickListener;
	}

	/**
	 * Expects a BitmapDrawable. It rounds the bitmap's corners and rewraps it with this view's
	 * resources so density scaling applies. Any other drawable type throws a ClassCastException,
	 * which is caught and logged, and the current logo stays as it was.
	 */
	public void setScreenLogoImage(Drawable drawable) {
		try {
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();	    
			// The corner radius comes from the footer_gallery_logo_round dimension, converted to
			// whole pixels by truncation.
			Bitmap croppedBitmap = BitmapUtils.getRoundedBitmap(bitmap, (int)getResources().getDimension(R.dimen.footer_gallery_logo_round));
			Drawable convertedDrawable = new BitmapDrawable(_context.getResources(), croppedBitmap);
			_allWebSitesImageView.setImageDrawable(convertedDrawable);
		} catch (Exception ex) {
			Logger.e(ex, "message");
		}
	}

	public void setScreenTitle(String title) {
		_screenTitleTextView.setText(title);
	}

	/**
	 * Both page methods delegate to the indicator control; how the values are checked is up to
	 * PageIndicatorControl.
	 */
	public void setPagesCount(int count) {
		_pageIndicatorView.setScreenCount(count);
	}

	public void setCurrentlyViewedScreen(int currentPage) {
		_pageIndicatorView.setCurrentlyViewedScreen(currentPage);
	}

	/**
	 * isEnable is unboxed, so null throws a NullPointerException, and a null galleryDataType or
	 * dorlebexApp fails in its switch. ALL has no case, so it changes nothing.
	 */
	public void setMenuItemState(final Boolean isEnable,
			final GalleryDataType galleryDataType,
			DesktopActivity.DorlebexApps dorlebexApp) {
		// The app decides which resource set is used: site drawables for BROWSER, channel
		// drawables for TV. Favorites uses the same resources for both.
		switch (dorlebexApp){
		case BROWSER :
			
			switch (galleryDataType) {
			case PUBLIC:
				if (isEnable) {
					// Loaded only on first use; later calls reuse the cached drawable.
					if (_publicDrawable == null) {
						_publicDrawable = getResources().getDrawable(
								R.drawable.public_sites_btn_selector);
					}
					_publicImageView.setImageDrawable(_publicDrawable);
					_publicTitleTextView.setTextColor(getResources().getColor(
							R.color.dorlebex_dark_blue));
				} else {
					// In BROWSER, only the disabled branch rewrites the header title, each
					// category with its own string resource.
					setScreenTitle(_context
							.getString(R.string.sites_list));
					if (_publicDisableDrawable == null) {
						_publicDisableDrawable = getResources()
								.getDrawable(
										R.drawable.public_sites_btn_diabled);
					}

					_publicTitleTextView.setTextColor(getResources().getColor(
							R.color.footer_menu_title_disable));
					_publicImageView.setImageDrawable(_publicDisableDrawable);

					if (_publicThumbDrawable == null) {
						_publicThumbDrawable = getResources().getDrawable(
								R.drawable.public_sites_thumb);
					}
					// The thumbnail passes through setScreenLogoImage, so it appears with rounded
					// corners in the logo view.
					setScreenLogoImage(_publicThumbDrawable);
				}
				break;
			case PRIVATE:
				if (isEnable) {
					if (_myDrawable == null) {
						_myDrawable = getResources().getDrawable(
								R.drawable.my_sites_btn_selector);
					}
					_myImageView.setImageDrawable(_myDrawable);
					_myTitleTextView.setTextColor(getResources().getColor(
							R.color.dorlebex_dark_blue));
				} else {
					setScreenTitle(_context.getString(R.string.my));
					if (_myWebDisableDrawable == null) {
						_myWebDisableDrawable = getResources().getDrawable(
								R.drawable.my_sites_btn_diabled);
					}

					_myTitleTextView.setTextColor(getResources().getColor(
							R.color.footer_menu_title_disable));
					_myImageView.setImageDrawable(_myWebDisableDrawable);

					if (_myThumbDrawable == null) {
						_myThumbDrawable = getResources().getDrawable(
								R.drawable.my_sites_thumb);
					}
					setScreenLogoImage(_myThumbDrawable);
				}
				break;
			case FAVORITES:
				if (isEnable) {
					if (_favoritesDrawable == null) {
						_favoritesDrawable = getResources().getDrawable(
								R.drawable.favorites_btn_selector);
					}
					_favoritesImageView.setImageDrawable(_favoritesDrawable);
					_favoritesTitleTextView.setTextColor(getResources()
							.getColor(R.color.dorlebex_dark_blue));
				} else {
					setScreenTitle(_context
							.getString(R.string.favorites));
					if (_favoritesDisableDrawable == null) {
						_favoritesDisableDrawable = getResources().getDrawable(
								R.drawable.favorites_btn_diabled);
					}

					_favoritesImageView
							.setImageDrawable(_favoritesDisableDrawable);
					_favoritesTitleTextView.setTextColor(getResources()
							.getColor(R.color.footer_menu_title_disable));

					if (_favoritesThumbDrawable == null) {
						_favoritesThumbDrawable = getResources().getDrawable(
								R.drawable.favorites_thumb);
					}
					setScreenLogoImage(_favoritesThumbDrawable);
				}
				break;
			}		
				
			break;
			
		// Mirrors the BROWSER branch with channel drawables, but never calls setScreenTitle, so
		// the title keeps whatever was last set.
		case TV:
			
			switch (galleryDataType) {
			case PUBLIC:
				if (isEnable) {
					if (_publicDrawable == null) {
						_publicDrawable = getResources().getDrawable(R.drawable.public_channels_btn_selector);
					}
					_publicImageView.setImageDrawable(_publicDrawable);
					_publicTitleTextView.setTextColor(getResources().getColor(R.color.dorlebex_dark_blue));
				} else {
					if (_publicDisableDrawable == null) {
						_publicDisableDrawable = getResources().getDrawable(R.drawable.public_channels_btn_disabled);
					}

					_publicTitleTextView.setTextColor(getResources().getColor(R.color.footer_menu_title_disable));
					_publicImageView.setImageDrawable(_publicDisableDrawable);

					if (_publicThumbDrawable == null) {
						_publicThumbDrawable = getResources().getDrawable(R.drawable.channels_thumb);
					}
					setScreenLogoImage(_publicThumbDrawable);
				}
				break;
			case PRIVATE:
				if (isEnable) {
					if (_myDrawable == null) {
						_myDrawable = getResources().getDrawable(R.drawable.my_channels_btn_selector);
					}
					_myImageView.setImageDrawable(_myDrawable);
					_myTitleTextView.setTextColor(getResources().getColor(R.color.dorlebex_dark_blue));
				} else {
					if (_myWebDisableDrawable == null) {
						_myWebDisableDrawable = getResources().getDrawable(R.drawable.my_channels_btn_diabled);
					}

					_myTitleTextView.setTextColor(getResources().getColor(R.color.footer_menu_title_disable));
					_myImageView.setImageDrawable(_myWebDisableDrawable);

					if (_myThumbDrawable == null) {
						_myThumbDrawable = getResources().getDrawable(R.drawable.my_channels_thumb);
					}
					setScreenLogoImage(_myThumbDrawable);
				}
				break;
			case FAVORITES:
				if (isEnable) {
					if (_favoritesDrawable == null) {
						_favoritesDrawable = getResources().getDrawable(R.drawable.favorites_btn_selector);
					}
					_favoritesImageView.setImageDrawable(_favoritesDrawable);
					_favoritesTitleTextView.setTextColor(getResources().getColor(R.color.dorlebex_dark_blue));
				} else {
					if (_favoritesDisableDrawable == null) {
						_favoritesDisableDrawable = getResources().getDrawable(R.drawable.favorites_btn_diabled);
					}

					_favoritesImageView.setImageDrawable(_favoritesDisableDrawable);
					_favoritesTitleTextView.setTextColor(getResources().getColor(R.color.footer_menu_title_disable));

					if (_favoritesThumbDrawable == null) {
						_favoritesThumbDrawable = getResources().getDrawable(R.drawable.favorites_thumb);
					}
					setScreenLogoImage(_favoritesThumbDrawable);
				}
				break;
			}
			
			break;
		}
	}
}
