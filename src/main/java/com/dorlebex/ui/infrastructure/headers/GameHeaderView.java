/*
 * Game-screen header that inflates its layout and routes the favorites and back image taps to one
 * listener. It shows a game title set through setGameName. The listener field is read on each
 * click, so it may be set or cleared at any time; while it is null, taps are ignored.
 */
package com.dorlebex.ui.infrastructure.headers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;

public class GameHeaderView extends LinearLayout {
	private Context _context;

	private ImageView _addToFavoritsImageView;
	private ImageView _backImageView;
	private TextView _gameTitleTextView;

	private IOnGameHeaderButtonsClickListener _onGameHeaderButtonsClickListener;

	public void setOnGameHeaderButtonsClickListener(IOnGameHeaderButtonsClickListener onGameHeaderButtonsClickListener) {
		_onGameHeaderButtonsClickListener = onGameHeaderButtonsClickListener;
	}

	public GameHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.game_header, this);

		_addToFavoritsImageView = (ImageView) v.findViewById(R.id.game_header_add_to_favorites_image_view);
		// The back control is looked up under the page-action id, and taps on it call onBackClick.
		_backImageView = (ImageView) v.findViewById(R.id.game_header_page_action_image_view);
		// Searched from this view rather than v; since inflate attached the layout here, both find
		// the same child.
		_gameTitleTextView = (TextView) findViewById(R.id.game_header_game_name_text_view);

		_addToFavoritsImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (_onGameHeaderButtonsClickListener != null) {
					_onGameHeaderButtonsClickListener.onFavoritsClick();
				}
			}
		});

		_backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (_onGameHeaderButtonsClickListener != null) {
					_onGameHeaderButtonsClickListener.onBackClick();
				}
			}
		});
	}
	
	public void setGameName(String name)
	{
		// Covers a layout that lacks the title id; the name, even if null, goes straight to
		// setText.
		if(_gameTitleTextView!=null)
		{
			_gameTitleTextView.setText(name);
		}
	}
}
