/*
 * Inflates the game gallery footer and passes taps on the all-games button, the favorites button
 * and the page indicator to one optional IOnGameGalleryFooterMenuClickListener. Callers drive the
 * rest of its state. The page count and current page go straight to the PageIndicatorControl, and
 * setMenuItemState switches each menu button between its enabled and disabled image and title
 * color. Disabling an option also puts that option's title and a rounded thumb into the screen
 * title and logo views. The drawables for these states are loaded from resources on first use and
 * kept in fields for later calls.
 */
package com.dorlebex.ui.infrastructure.footers.game;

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
import com.dorlebex.ui.infrastructure.BitmapUtils;
import com.dorlebex.ui.infrastructure.IOnIndicatorClickListener;
import com.dorlebex.ui.infrastructure.controls.PageIndicatorControl;

public class GameGalleryFooterView extends LinearLayout {

	public enum GameMenuOptions {
		ALL, FAVORITES
	}
	
	/**
	 * Kept for the resource and string lookups in setScreenLogoImage and setMenuItemState.
	 */
	private Context _context;
	
	private PageIndicatorControl _pageIndicatorView;
		
	private ImageView _allGamesImageView;
	private ImageView _favoritesGamesImageView;
	private ImageView _gamesListImageView;
	private ImageView _screenIconImageView;
	
	private TextView _myTitleTextView;
	private TextView _favoritesTitleTextView;
	private TextView _screenTitleTextView;

	private IOnGameGalleryFooterMenuClickListener _onGameFooterMenuClickListener;
	
	/**
	 * Each of these is loaded by setMenuItemState on the first call that needs it and then reused;
	 * null means it has not been loaded yet.
	 */
	private Drawable _allGamesDrawable;
	private Drawable _allGamesDisableDrawable;
	private Drawable _favoritesGamesDrawable;
	private Drawable _favoritesGamesDisableDrawable;
	
	private Drawable _favoritesThumbDrawable;
	private Drawable _allGamesThumbDrawable;
	
	public GameGalleryFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.game_gallery_footer, this);
		
        _pageIndicatorView = (PageIndicatorControl) view.findViewById(R.id.game_footer_page_indicator);
               
        _favoritesGamesImageView = (ImageView)view.findViewById(R.id.game_footer_favorites_button_image_view);
        
        _screenIconImageView = (ImageView)view.findViewById(R.id.game_footer_screen_logo_image_view);
        
        _allGamesImageView = (ImageView)view.findViewById(R.id.game_footer_all_games_button_image_view);
        
        _myTitleTextView = (TextView)view.findViewById(R.id.game_footer_all_games_text_view);
        
        _favoritesTitleTextView = (TextView)view.findViewById(R.id.game_footer_favorites_games_text_view);
        
        _screenTitleTextView = (TextView)view.findViewById(R.id.game_footer_screen_title_text_view);
        
        /*
         * On normal-size screens, we will hide the title and display only the icons.
         */
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			_favoritesTitleTextView.setVisibility(View.GONE);
			_myTitleTextView.setVisibility(View.GONE);
        }
		else{
			_favoritesTitleTextView.setVisibility(View.VISIBLE);
			_myTitleTextView.setVisibility(View.VISIBLE);
		}
        
        _favoritesGamesImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onGameFooterMenuClickListener != null)
					_onGameFooterMenuClickListener.onFavoritesButtonClick();
			}
		});
        
        _allGamesImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onGameFooterMenuClickListener != null)
					_onGameFooterMenuClickListener.onAllGamesButtonClick();
			}
		});
        
        // The position the indicator reports is passed on unchanged as the selected screen
        // position.
        _pageIndicatorView.setOnIndicatorClickListener(new IOnIndicatorClickListener() {
			@Override
			public void onIndicatorClick(int position) {
				if (_onGameFooterMenuClickListener != null)
					_onGameFooterMenuClickListener.onIndicatorClick(position);
			}
		});
	}

	public void setOnGameFooterMenuClickListener(IOnGameGalleryFooterMenuClickListener onGameFooterMenuClickListener) {
		_onGameFooterMenuClickListener = onGameFooterMenuClickListener;		
	}
	
	/**
	 * Rounds the logo's corners before showing it, using the footer_game_gallery_logo_round
	 * dimension truncated to whole pixels. Only a BitmapDrawable gets through the cast. Any other
	 * drawable, a null, or a failure while rounding throws inside the try, and the catch leaves
	 * the current icon as it was.
	 */
	public void setScreenLogoImage(Drawable logo) {

		try {
			Bitmap bitmapImage = ((BitmapDrawable) logo).getBitmap();			
			int roundRadius = (int)getResources().getDimension(R.dimen.footer_game_gallery_logo_round);
	        Bitmap bitmap = BitmapUtils.getRoundedBitmap(bitmapImage, roundRadius);

	        Drawable convertedDrawable = new BitmapDrawable(_context.getResources(), bitmap);
	        _screenIconImageView.setImageDrawable(convertedDrawable);
		}
		catch (Exception e) {

		}
	}
	
	public void setScreenTitle(String title) {
		_screenTitleTextView.setText(title);
	}

	/**
	 * Both indicator setters pass their values through unchanged.
	 */
	public void setPagesCount(int pageCount) {
		_pageIndicatorView.setScreenCount(pageCount);
	}
	
	public void setCurrentlyViewedScreen(int viewedScreenPosition) {
		_pageIndicatorView.setCurrentlyViewedScreen(viewedScreenPosition);
	}
	
	/**
	 * Enabling and disabling menu items.
	 * @param isEnable selector for current state
	 * @param gameMenuOptions type of menu to apply changes
	 */
	public void setMenuItemState(Boolean isEnable, GameMenuOptions gameMenuOptions)
	{
		// isEnable is unboxed and gameMenuOptions is switched on, so a null for either one throws
		// NullPointerException. The enabled branches only swap the button image and the title
		// color. They leave the screen title and logo as earlier calls set them.
		switch (gameMenuOptions) {
		case ALL:
			
			if (isEnable) {
				if (_allGamesDrawable == null)
					_allGamesDrawable = getResources().getDrawable(R.drawable.public_games_btn_selector);
				_allGamesImageView.setImageDrawable(_allGamesDrawable);
								
				// _myTitleTextView is the label paired with the all-games button; the disabled
				// branch below recolors it too.
				_myTitleTextView.setTextColor(getResources().getColor(R.color.dorlebex_dark_blue));					
			}
			else {
				
				// For example, setMenuItemState(false, ALL) sets the screen title to games_list
				// and shows public_games_btn_disabled on the button. It also puts the rounded
				// games_thumb into the logo and gives the all-games label the
				// footer_menu_title_disable color.
				setScreenTitle(_context.getString(R.string.games_list));
				
				if (_allGamesDisableDrawable == null)
					_allGamesDisableDrawable = getResources().getDrawable(R.drawable.public_games_btn_disabled);
				_allGamesImageView.setImageDrawable(_allGamesDisableDrawable);
				
				if (_allGamesThumbDrawable == null)
					_allGamesThumbDrawable = getResources().getDrawable(R.drawable.games_thumb);
				setScreenLogoImage(_allGamesThumbDrawable);
								
				_myTitleTextView.setTextColor(getResources().getColor(R.color.footer_menu_title_disable));
			}
			
			break;
			
		case FAVORITES:
			
			if (isEnable) {
				if (_favoritesGamesDrawable == null)
					_favoritesGamesDrawable = getResources().getDrawable(R.drawable.favorites_btn_selector);
				_favoritesGamesImageView.setImageDrawable(_favoritesGamesDrawable);
				
				_favoritesTitleTextView.setTextColor(getResources().getColor(R.color.dorlebex_dark_blue));
			}
			else {
				
				// Mirrors the ALL branch using the favorites string, the disabled favorites image
				// and the favorites thumb.
				setScreenTitle(_context.getString(R.string.favorites));
				
				if (_favoritesGamesDisableDrawable == null)
					_favoritesGamesDisableDrawable = getResources().getDrawable(R.drawable.favorites_btn_diabled);
				_favoritesGamesImageView.setImageDrawable(_favoritesGamesDisableDrawable);
				
				if (_favoritesThumbDrawable == null)
					_favoritesThumbDrawable = getResources().getDrawable(R.drawable.favorites_thumb);
				setScreenLogoImage(_favoritesThumbDrawable);
				
				_favoritesTitleTextView.setTextColor(getResources().getColor(R.color.footer_menu_title_disable));
			}
			
			break;

		default:
			break;
		}
	}
}
