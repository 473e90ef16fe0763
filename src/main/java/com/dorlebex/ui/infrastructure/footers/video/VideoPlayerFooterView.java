/*
 * Inflates the video footer and passes taps on its favorites view, left and right arrows, and
 * thumb to one optional IOnVideoPlayerFooterButtonsClickListener; taps with no listener set are
 * ignored. It also exposes the footer's MediaControllerProgressBar so a player can set its maximum
 * and its progress. It shows a thumbnail with rounded corners and a title cut to a length the
 * caller chooses.
 */
package com.dorlebex.ui.infrastructure.footers.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.ui.infrastructure.BitmapUtils;
import com.dorlebex.ui.views.MediaControllerProgressBar;

public class VideoPlayerFooterView extends LinearLayout {
	/**
	 * Corner radius passed to BitmapUtils.getRoundedBitmap for the thumbnail.
	 */
	private static final int GALLERY_FOOTER_ICON_ROUND = 13;

	private Context _context;

	private ImageView _addToFavoritsImageView;
	private ImageView _thumbImageView;
	private ImageView _leftArrowImageView;
	private ImageView _rightArrowImageView;
	
	private TextView _titleTextView;
	
	private MediaControllerProgressBar _mediaControllerProgressBar;
		
	private IOnVideoPlayerFooterButtonsClickListener _onVideoPlayerFooterButtonsClickListener;
	
	public VideoPlayerFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.video_footer, this);
		
		_addToFavoritsImageView = (ImageView)view.findViewById(R.id.video_footer_add_favoritet_image_view);
		
		_thumbImageView = (ImageView)view.findViewById(R.id.video_footer_thumb_image_view);
		
		_titleTextView = (TextView)view.findViewById(R.id.video_footer_thumb_text_view);
		
		_leftArrowImageView = (ImageView)view.findViewById(R.id.video_footer_arrow_left_image_view);
		
		// Called on this rather than on view, which finds the same child, because inflating with
		// this as the root returns this.
		_mediaControllerProgressBar = (MediaControllerProgressBar)findViewById(R.id.media_controller_progress_bar);

		_leftArrowImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onVideoPlayerFooterButtonsClickListener != null)
					_onVideoPlayerFooterButtonsClickListener.onLeftArrowButtonClick();
			}
		});
		_rightArrowImageView = (ImageView)view.findViewById(R.id.video_footer_arrow_right_image_view);
		_rightArrowImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onVideoPlayerFooterButtonsClickListener != null)
					_onVideoPlayerFooterButtonsClickListener.onRightArrowButtonClick();
			}
		});
		_addToFavoritsImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onVideoPlayerFooterButtonsClickListener != null)
					_onVideoPlayerFooterButtonsClickListener.onAddToFavoritesButtonClick();
			}
		});
		
		_thumbImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onVideoPlayerFooterButtonsClickListener != null)
					_onVideoPlayerFooterButtonsClickListener.onThumbButtonClick();
			}
		});
	}
	
	public void setOnVideoPlayerFooterButtonsClickListener(IOnVideoPlayerFooterButtonsClickListener onVideoPlayerFooterButtonsClickListener) {
		_onVideoPlayerFooterButtonsClickListener = onVideoPlayerFooterButtonsClickListener;		
	}	

	/**
	 * Only a BitmapDrawable can be rounded here. Any other type, a null, or a failure while
	 * rounding is caught, and the previous thumbnail stays.
	 */
	public void setThumbImage(Drawable thumb) {
		try {
			Bitmap bitmapImage = ((BitmapDrawable) thumb).getBitmap();				
	        Bitmap bitmap = BitmapUtils.getRoundedBitmap(bitmapImage, GALLERY_FOOTER_ICON_ROUND);
	        Drawable convertedDrawable = new BitmapDrawable(_context.getResources(), bitmap);
	        _thumbImageView.setImageDrawable(convertedDrawable);
		}
		catch (Exception e) {

		}
	}
	
	/**
	 * A null title is ignored and the current text stays. maxNumOfchars counts the three dots as
	 * part of the length.
	 */
	public void setThumbTitle(String title, int maxNumOfchars) {
		if (title != null) {
			_titleTextView.setText(truncateStringWith3DotsAtTheEnd(title, maxNumOfchars));
		}		
	}

	/**
	 * Removing characters from the string.
	 * @param inputString
	 * @param maxLengthIncluding3Dots
	 * @return String.
	 */
	private static String truncateStringWith3DotsAtTheEnd(String inputString,
			int maxLengthIncluding3Dots) {
		String trunctaedString;
		final int sizeOf3Dots;

		sizeOf3Dots = "...".length();

		// Strings of three characters or fewer, and strings already within the limit, come back
		// unchanged, so the dots are added only when something is cut.
		if (inputString.length() <= sizeOf3Dots
				|| maxLengthIncluding3Dots >= inputString.length()) {
			return inputString;
		}

		// Cuts to the limit, then drops three more characters to make room for the dots. For
		// example, "Hello World" with a limit of 8 becomes "Hello Wo", then "Hello", then
		// "Hello...", which is eight characters. A limit below 3 gives a negative end index here
		// or on the next substring and throws StringIndexOutOfBoundsException.
		trunctaedString = inputString.substring(0, maxLengthIncluding3Dots);
		trunctaedString = trunctaedString.substring(0, trunctaedString.length()
				- sizeOf3Dots);
		trunctaedString = trunctaedString + "...";
		return trunctaedString;
	}
	
	/**
	 * Progress and max go straight to the progress bar, so progress must use the same unit the
	 * caller gave setMax as the duration.
	 */
	public void setProgress(int progress) {		
		_mediaControllerProgressBar.setProgress(progress);
	}
	
	public ProgressBar getVideoProgressBar() {
		return _mediaControllerProgressBar;
	}
	
	public void setMax(int duration)
	{
		_mediaControllerProgressBar.setMax(duration);
	}
}
