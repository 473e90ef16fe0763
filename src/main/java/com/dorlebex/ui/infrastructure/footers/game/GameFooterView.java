/*
 * Inflates the game footer layout into this LinearLayout and passes taps on its favorites and back
 * image views to one optional IOnGameFooterButtonsClickListener. The listener can be set at any
 * time. Taps that arrive before it is set, or after it is set to null, are ignored. The thumb
 * setters change the inflated child views directly, so they work any time after construction.
 */
package com.dorlebex.ui.infrastructure.footers.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;

public class GameFooterView extends LinearLayout {
	@SuppressWarnings("unused")
	private Context _context;
	
	private ImageView _addToFavoritsImageView;
	private ImageView _backImageView;
	private TextView _titleTextView;
	
	private IOnGameFooterButtonsClickListener _onGameFooterButtonsClickListener;	
	
	public GameFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this view, so the
		// findViewById lookups below find them here.
		View view = inflater.inflate(R.layout.game_footer, this);
		
		_addToFavoritsImageView = (ImageView)view.findViewById(R.id.game_footer_add_favoritet_image_view);
		
		_backImageView = (ImageView)view.findViewById(R.id.game_footer_back_image_view);
				
		_titleTextView = (TextView)view.findViewById(R.id.game_footer_thumb_text_view);

		_addToFavoritsImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onGameFooterButtonsClickListener != null)
					_onGameFooterButtonsClickListener.onFavoritsClick();
			}
		});
		_backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_onGameFooterButtonsClickListener != null)
					_onGameFooterButtonsClickListener.onBackClick();
			}
		});
	}
	
	public void setOnGameFooterButtonsClickListener(IOnGameFooterButtonsClickListener onGameFooterButtonsClickListener) {
		_onGameFooterButtonsClickListener = onGameFooterButtonsClickListener;		
	}
	
	/**
	 * Shows the drawable in the same image view that carries the back click handler.
	 */
	public void setThumbImage(Drawable thumb) {
		_backImageView.setImageDrawable(thumb);
	}
	
	public void setThumbTitle(String title) {
		_titleTextView.setText(title);
	}

}
