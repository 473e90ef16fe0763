package com.dorlebex.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorlebex.R;

public class ParentalControlDrawer extends RelativeLayout
{
	private final String TAG = ParentalControlDrawer.class.getName();

	private Context mContext;

	private View mRootView;

	private ListView mSettingsListView;

	public ParentalControlDrawer(Context context)
	{
		super(context);
		// Every constructor goes through initView, so the list exists however the drawer is
		// created.
		initView(context);		
	}

	public ParentalControlDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public ParentalControlDrawer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Init the view
	 * 
	 * @param context Override context
	 */
	private void initView(Context context)
	{		
		mContext = context;

		// Get the Root Layout for the skeleton of the list view and hierarchy
		mRootView = inflate(mContext, R.layout.parental_control_drawer, null);

		// Init ListView
		initSettingsListView();

		// Add the root view to this layout
		this.addView(mRootView);
	}

	/**
	 * Init the setting ListView
	 */
	private void initSettingsListView()
	{	
		// Set pre known data as String array
		String[] settingsListViewItems = new String[] {"Mannage Apps", "Set Time Limit", "Child Lock Settings",
			"Account Settings", "Video Content", "Online Content", "Buy Coins", "Support", "Rate Us"};

		// Get the data in XML to views
		mSettingsListView = (ListView)mRootView.findViewById(R.id.SettingsListView);

		// Prepate the ListView with the String array list
		ArrayAdapter<String> contentOptions = new ArrayAdapter<String>(mContext, R.layout.drawer_list_view_item, settingsListViewItems);  
		// Rows appear in array order, so a click position indexes settingsListViewItems.
		mSettingsListView.setAdapter(contentOptions);

		// set onClick listener
		mSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});
	}

	/**
	 * Set the ListView bottom padding
	 * 
	 * @param paddingBottom  The bottom padding
	 */
	public void setListViewPaddingBottom(int paddingBottom)
	{
		// Set ListView padding
		mSettingsListView.setPadding(0, 0, 0, paddingBottom);
	}

	/**
	 * Get the content width
	 * 
	 * @return  return the measured width
	 */
	public int getContentWidth()
	{
		// This is 0 until the list has been through a measure pass.
		return mSettingsListView.getMeasuredWidth();
	}
}
