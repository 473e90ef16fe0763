package com.dorlebex.ui.custom_views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.apk_installer.StringUtils;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.FontManagerUtil;

public class SearchView extends RelativeLayout
{
	private final String TAG = SearchView.class.getSimpleName();

	private SearchViewListener mSearchViewListener;

	/**
	 * Tracks only calls made through this class; showKeyboard's toggleSoftInput flips the current
	 * state, so this flag stops two shows from toggling twice.
	 */
	private boolean mIsKeyboardOpen;

	private Context mContext;

	private View mRootView;

	private EditText mEditText;
	private ImageView mOKButtonImageView;

	private ContentRequestAttr.CONTENT_TYPE mContentType;

	/**
	 * height sets the root view's height, and searchFor is appended to the hint.
	 */
	public SearchView(Context context, int height, String searchFor, ContentRequestAttr.CONTENT_TYPE contentType)
	{
		super(context);

		mContentType = contentType;
		mContext = context;

		// Init the view
		initView(height, searchFor);
	}

	private void initView(int height, String searchFor)
	{
		// Get the Root Layout for the skeleton of the list view and hierarchy
		mRootView = inflate(mContext, R.layout.search_view_layout, null);

		// Set the LayoutParams
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);

		// Add the root view to this layout
		this.addView(mRootView, layoutParams);

		// Init EditText, ImageView
		initEditText(searchFor);
		// The Enter key listener calls mOKButtonImageView, which is set here; both run in the
		// constructor before any key can arrive.
		initOKButtonImageView();
	}

	private void initEditText(String searchFor)
	{
		searchFor = StringUtils.capitalizeFirstLetter(searchFor);

		// Init the EditText
		mEditText = (EditText)mRootView.findViewById(R.id.SearchEditText);

		// Get the default hint search first pert
		String hintPrefix = getResources().getString(R.string.GallerySearchHint);

		// For the web site panel, check the parent's language
		try
		{
			// Check validation
			if(mContentType != null && mContentType == ContentRequestAttr.CONTENT_TYPE.WEB_SITE)
			{
				// Get the active session
				DorlebexSession dorlebexSession = DorlebexApplication.getApplicationInstance().getActiveSession();

				// Check if session is ok
				if(dorlebexSession != null)
				{
					// Get parent data
					ParentData parentData = dorlebexSession.getParentData();

					// Check if parent data is ok
					if(parentData != null && parentData.getLanguage() != null)
					{
						// Get the language
						String language = parentData.getLanguage();

						// The result of the check is not used
						language.equals("de");
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure in the session lookup is only logged, and the hint is still set below.
			AppLogger.printErrorLog(TAG, "Error when trying to convert string related website to german: " + e.getMessage());
		}

		// Attach the hint string to the EditText
		String hintWithSpecificPanel = hintPrefix + searchFor;
		// The prefix and searchFor are joined with no separator, so GallerySearchHint must carry
		// its own trailing space, as in "Search " + "Videos".
		mEditText.setHint(hintWithSpecificPanel);

		// Set the default font for the EditText
		mEditText.setTypeface(FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue()));

		// Set onKey listner
		mEditText.setOnKeyListener(new OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Check if the user pressed the Enter key
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					// Perform the OK button click
					mOKButtonImageView.performClick();
					// Consuming Enter on ACTION_DOWN fires one click per press and keeps the
					// EditText from handling the key; ACTION_UP falls through to false.
					return true;
				}

				return false;
			}
		});
	}

	/**
	 * Init the OKButtonImageView
	 */
	private void initOKButtonImageView()
	{
		mOKButtonImageView = (ImageView)mRootView.findViewById(R.id.OKButtonImageView);

		// Set onClick listener
		mOKButtonImageView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Get the search text
				final String searchTerm = mEditText.getText().toString();

				// Close the keyboard
				if(searchTerm != null && !searchTerm.isEmpty())
				{
					// Hide the keyboard
					hideKeyboard();
				}

				// Run the search only after the click animation ends
				AnimationHelper.animateView(mOKButtonImageView, new ItemClickAnimation(), new ViewAnimationListener()
				{
					public void onAnimationStart()
					{

					}

					public void onAnimationEnd()
					{
						// Check if we have a listener and a search term
						if(mSearchViewListener != null && searchTerm != null && !searchTerm.isEmpty())
						{
							// Search for the content
							mSearchViewListener.onSeachClicked(searchTerm);
						}
					}
				});
			}
		});
	}

	/**
	 * @param searchViewListener the searchViewListener to set
	 */
	public void setSearchViewListener(SearchViewListener searchViewListener)
	{
		// May be null; clicks then animate without starting a search.
		this.mSearchViewListener = searchViewListener;
	}

	/**
	 * Hide the keyboard
	 */
	public void hideKeyboard()
	{
		// Check if the keyboard is already open
		if(mIsKeyboardOpen)
		{
			// Delete flag
			mIsKeyboardOpen = false;

			// Get the InputMethodManager
			InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

			// Hide the input method for this view's window
			inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	/**
	 * Show the keyboard
	 */
	public void showKeyboard()
	{
		// Check if the keyboard is already closed
		if(!mIsKeyboardOpen)
		{
			// Set flag the keyboard is already open
			mIsKeyboardOpen = true;

			// Get the InputMethodManager
			InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

			// Toggle the input method
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			// Request focus for the search view
			mEditText.requestFocus();
		}
	}

	/**
	 * Search listener interface
	 */
	public interface SearchViewListener
	{
		/**
		 * Called only with a non-empty term, after the click animation ends.
		 */
		void onSeachClicked(String searchTerm);
	}
}
