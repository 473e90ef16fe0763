/*
 * Base for paged grid screens. Subclasses supply the column and row counts, and the page helpers
 * turn a flat item index into a page count, a page index and a slot on that page.
 * FavoritesLazyLoadingTask starts several background tasks that drain the shared favorites queue
 * through the synchronized getAndRemovePresentableObject. Each task loads missing icons and
 * publishes the item's page and slot so _pagingControl can redraw it. The back key cancels those
 * tasks and finishes the screen.
 */
package com.dorlebex.ui.infrastructure;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dorlebex.logic.PresentableObject;
import com.dorlebex.ui.infrastructure.controls.PagingControl;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class BaseGalleryActivity extends LandscapeBaseActivity
{
    protected ArrayList<PresentableObject> _publicPresentableObjects;
    protected ArrayList<PresentableObject> _privatePresentableObjects;
    protected ArrayList<PresentableObject> _favoritesPresentableObjects;
    
    protected LazyLoadingTask _lazyLoadingTask;
    protected FavoritesLazyLoadingTask _favoritesLazyLoadingTask;
    protected PagingControl _pagingControl;
    protected  ArrayList<PresentableObject> _presentableObjects;
    
    /**
     * The favorites queue is drained by FavoritesLazyLoadingTask, so items must be queued before
     * it runs for their icons to load.
     */
    private LinkedList<PresentableObject> _publicPresentableObjectsQueue = new LinkedList<PresentableObject>();
    private LinkedList<PresentableObject> _privatePresentableObjectsQueue = new LinkedList<PresentableObject>();
    private LinkedList<PresentableObject> _favoritesPresentableObjectsQueue = new LinkedList<PresentableObject>();
    private LinkedList<PresentableObject> _presentableObjectsQueue = new LinkedList<PresentableObject>();
    
    protected boolean _firstTime;
    
	public enum GalleryItemType { BROWSER_GALLERY_ITEM, CHANNEL_GALLERY_ITEM, VIDEO_GALLERY_ITEM, GAME_GALLERY_ITEM, DESKTOP_DORLEBEX_ITEM }
	
    public abstract int getColumnsNumber();
    public abstract int getRowsNumber();
    
    /**
     * Synchronized on the activity so two loader threads never take the same item; an empty queue
     * gives null, which ends a loader's loop.
     */
    public synchronized PresentableObject getAndRemovePresentableObject(LinkedList<PresentableObject> queue) throws InterruptedException
    {
		return queue.isEmpty() ? null : queue.removeFirst();
    }
    
    /**
     * Rounds up. With 4 columns × 3 rows there are 12 per page, so 25 items make 2 full pages plus
     * a remainder of 1, giving 3. A null list gives 0, and columns and rows must be positive.
     */
    protected int getPageCount(ArrayList<PresentableObject> beans, int columns, int rows)
    {
    	int count = 0;
        if (beans != null) {
            int plus = (beans.size()) % (columns * rows);
            count = (beans.size()) / (columns * rows) + (plus != 0 ? 1 : 0);
        }
        
        return count;
    }
    
    /**
     * With 12 items per page, index 13 is on page 1.
     */
    public int getNativeAppPageIndex(int appIndexInAll)
    {
        return appIndexInAll / (getColumnsNumber() * getRowsNumber());
    }

    /**
     * With 12 items per page, index 13 takes slot 1.
     */
    public int getNativeAppIndex(int appIndexInAll)
    {
        return appIndexInAll % (getColumnsNumber() * getRowsNumber());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Back cancels the favorites loaders without interrupting them, finishes the screen and
     * returns false; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (_favoritesLazyLoadingTask != null)
                _favoritesLazyLoadingTask.cancel(false);

            finish();
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
    
    public class LazyLoadingTask
    {
    	AsyncTask<Void, Integer, Void> task;
        ArrayList<AsyncTask<Void, Integer, Void>> tasks = new ArrayList<AsyncTask<Void,Integer,Void>>();

        public void execute()
        {
        }

    }
	
    /**
     * Runs several loaders over one shared queue and keeps them in a list so cancel can reach them
     * all.
     */
    public class FavoritesLazyLoadingTask
	{
    	AsyncTask<Void, Integer, Void> task;
        ArrayList<AsyncTask<Void, Integer, Void>> tasks = new ArrayList<AsyncTask<Void,Integer,Void>>();

        public void execute()
        {
        	if (_favoritesPresentableObjects != null)
        	{
        		synchronized (BaseGalleryActivity.this)
        		{
        			_favoritesPresentableObjectsQueue.addAll(_favoritesPresentableObjects);
        		}
        	}

        	// Starts MAX_ASYNC_TASK_FOR_LOADING_IMAGES (3) tasks, so up to three icons load at
        	// once.
        	for(int i = 0; i < MAX_ASYNC_TASK_FOR_LOADING_IMAGES; i++)
        	{
        	  	AsyncTask<Void, Integer, Void> loadingTask = new AsyncTask<Void, Integer, Void>()
        	  	{
        
        	  		@Override
        	  		protected Void doInBackground(Void... params)
        	  		{
        	  			PresentableObject next = null;
        	  			if (_favoritesPresentableObjects != null)
        	  			{
                        	do 
                        	{
                        		try
                                {
                        			
                                    next = getAndRemovePresentableObject(_favoritesPresentableObjectsQueue);
                        
                                    // Items that already have an icon are removed without loading
                                    // and without publishing progress.
                                    if (next != null && next.getObjectIcon() == null && !isCancelled())
                                    {                            	
                                    	next.loadObjectIcon(false);
                                        // The position comes from the full favorites list, not the
                                        // queue, so it matches the item's slot in the grid.
                                        int index = _favoritesPresentableObjects.indexOf(next);
                                        int pageIndex = getNativeAppPageIndex(index);
                                        index = getNativeAppIndex(index);
                                        publishProgress(pageIndex, index);
                        
                                    }
                                    
                                    // Checked after each item, so after a cancel a loader finishes
                                    // at most the icon it was loading.
                                    if (isCancelled())
                                    {
                                        return null;
                                    }
                        
                                } catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }	
                        	} while (next != null);
        	  			}
        
        	  			return null;
        	  		}        
        	  		
        	  		@Override
        	  		protected void onProgressUpdate(Integer... values)
        	  		{
        	  			// Two values refresh a single slot; anything else redraws the whole
        	  			// control.
        	  			if(values != null && values.length > 1)
        	  				_pagingControl.refreshPagingControl(values[0], values[1], false);
        	  			else
        	  				_pagingControl.refreshPagingControl();
        	  		}
        
                };

                // kept so that cancel() can reach every started task
                tasks.add(loadingTask);
        
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                      	loadingTask.execute();                
                else
                    loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
                
            }
        }
        
        /**
         * cancel(false) lets a running icon load complete; the loop then sees isCancelled and
         * stops.
         */
        public void cancel(boolean value)
        {
            for (int i = 0; i < tasks.size(); i++)
            {
            	tasks.get(i).cancel(value);
            }
        }
    }
}
