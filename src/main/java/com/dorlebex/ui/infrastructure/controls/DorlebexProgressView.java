/*
 * Shows a text line under an image that spins while the view is shown. show starts a background
 * loop that advances the inner layout's angle about every millisecond. Each step posts a progress
 * update, so the UI thread redraws the image and raises this view to the front. hide and
 * stopAnimation cancel that loop. At most one loop runs, since show cancels the previous task
 * before starting a new one.
 */
package com.dorlebex.ui.infrastructure.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;

public class DorlebexProgressView extends LinearLayout {
	private static final int LAYOUT_PADDING_TOP = 20;
	private static final int TEXT_PADDING_TOP = 20;
	
    private LinearLayout _rootLayout;    
	/**
	 * Field initializers run after the superclass constructor, so getResources is usable here and
	 * the size is set before the constructor body applies it.
	 */
	private  float _titleSize = 
    		getResources().getDimension(R.dimen.progress_bar_title_size);
    private TextView _dialogText;
    WormHoleLayout wormHoleLayout;
    
    public   DorlebexProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
        
		_rootLayout = new LinearLayout(context);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
		
		_rootLayout.setLayoutParams(params);
		_rootLayout.setBackgroundDrawable(getResources().
				getDrawable(R.drawable.indication_background));
		_rootLayout.setOrientation(LinearLayout.VERTICAL);
		_rootLayout.setGravity(Gravity.CENTER);
		_rootLayout.setPadding(0, LAYOUT_PADDING_TOP, 0, 0);
				
		wormHoleLayout = new WormHoleLayout(context);

		_rootLayout.addView(wormHoleLayout);
		
		_dialogText = new TextView(getContext());
		_dialogText.setTextColor(getResources().getColor(R.color.dorlebex_dark_blue));
		_dialogText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _titleSize);
		_dialogText.setPadding(0, TEXT_PADDING_TOP, 0, 0);
		_dialogText.setLayoutParams(new LinearLayout.LayoutParams(
		android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		
		_rootLayout.addView(_dialogText);
		this.addView(_rootLayout);
		_animationTask = null;
    }
    
    /**
     * Returns the inner root layout rather than this view, while show and hide change the
     * visibility of this outer view.
     */
    public View getView() {
    	return _rootLayout;
    }
    
    AsyncTask<Void, Void, Void> _animationTask;
    private int _rotationSpeed = 1;
    private boolean _resumeOnAttach;
        
    public void show(String text){
    	show(text, 1);
    }
    /**
     * rotationSpeed is the number of degrees added per step; a negative value spins the other way,
     * and the one-argument form uses 1.
     */
    public void show(String text, final int rotationSpeed){
    	_rotationSpeed = rotationSpeed;
    	if (_animationTask != null) {
    		_animationTask.cancel(true);
    		_animationTask = null;
    	}
		this.setVisibility(View.VISIBLE);	
		
		// A null text keeps the previous message.
		if (text != null)
			_dialogText.setText(text);

    	_animationTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// cancel(true) interrupts the sleep; the exception is swallowed, and the loop
				// exits at the next isCancelled check.
				while(!isCancelled()){
					try {
						
						wormHoleLayout.rotateStep(rotationSpeed);
						// The angle changes on the worker thread, but drawing must happen on the
						// UI thread, so onProgressUpdate does the invalidate.
						publishProgress((Void)null);
						Thread.sleep(1);
					} catch (InterruptedException e) {}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				wormHoleLayout.invalidate();
				DorlebexProgressView.this.bringToFront();
			}
    	};
		// API level 11 is where the default executor became serial; the thread pool keeps this
		// endless loop from blocking other AsyncTasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			_animationTask.execute(null,null,null);
		}else{
			_animationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
    }	
    
    public void hide(){
    	this.setVisibility(View.GONE);
    	if (_animationTask != null) {
    		_animationTask.cancel(true);
    		_animationTask = null;
    	}
    }
    
    /**
     * Stops the spinning but, unlike hide, leaves the view visible.
     */
    public void stopAnimation(){
      	if (_animationTask != null) {
    		_animationTask.cancel(true);
    		_animationTask = null;
    	}
    }
  
	/**
	 * True only while VISIBLE; after hide the view is GONE.
	 */
	public boolean progressBarIsVisibale()
	{
		return this.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onDetachedFromWindow() {
		_resumeOnAttach = _animationTask != null;
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (_resumeOnAttach) {
			_resumeOnAttach = false;
			show(null, _rotationSpeed);
		}
	}
    
    
    private class WormHoleLayout  extends LinearLayout {
    	volatile Float _degrees = new Float(0);
    	private final Object _degreesLock = new Object();
		public WormHoleLayout(Context context) {
			super(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			this.setLayoutParams(params);
			// Needed so the framework calls onDraw on this layout; the rotation applied to the
			// canvas there then carries into the child image drawn after it.
			this.setWillNotDraw(false);
			
			LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT, 1.0f);
			ImageView wormHole = new ImageView(context);
			wormHole.setLayoutParams(innerParams);
			wormHole.setImageResource(R.drawable.wormhole);
			this.addView(wormHole);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.rotate(_degrees,getWidth()/2, getHeight()/2);
		}
		
		/**
		 * For example, from 359 a step of 2 gives 361, reduced to 1; from -358 a step of -5 gives
		 * -363, raised to -3.
		 */
		public void rotateStep(float step){
			// normalize into [-360, 360] before publishing the new angle
			synchronized (_degreesLock) {
				float newValue = _degrees + step;
				while(newValue  > 360)
					newValue -= 360;
				while(newValue  < -360)
					newValue += 360;
				_degrees = newValue;
			}
		}
    }
}
