/*
 * A RecyclerView adapter for the kid selection grid. It holds a list of KidData whose last entry
 * is always a synthetic "add child" item that setContent appends. Each tile shows the kid's name
 * and avatar, and the add tile shows a local drawable instead. Tile clicks play a click animation
 * and, when it ends, look up the tapped item by adapter position. They call
 * onAddAnotherChildClicked for the add tile or onKidSelected with the kid ID otherwise.
 * refreshContent rebuilds only when the number of real kids changes.
 */
package com.dorlebex.ui.dialogs.select_kid_dialog;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopEngine;
import com.dorlebex.ui.custom_views.ImageLoaderProgressIcon;

import java.util.ArrayList;

public class SelectKidDialogRecyclerAdapter extends RecyclerView.Adapter<SelectKidDialogRecyclerAdapter.ViewHolder> implements View.OnClickListener
{
	
	
	
	/**************************************************************************************
	 *                                       - Consts -                                   *
	 **************************************************************************************/
	
	private final String TAG = SelectKidDialogRecyclerAdapter.class.getSimpleName();
	
	/**
	 * getItemViewType marks the last position as the add type, but onCreateViewHolder ignores the
	 * view type, so both kinds share one layout and holder.
	 */
	private final int ITEM_TYPE_KID_ITEM = 0;
	private final int ITEM_TYPE_ADD_KID = 1;
	
	/**
	 * The kid ID given to the synthetic last item. Both binding and click handling compare IDs
	 * against it to tell that item apart from a real kid.
	 */
	public static final String ADD_ANOTHER_KID_DATA_ID = "ADD_ANOTHER_KID_DATA_ID";

	
	
	/**************************************************************************************
	 *                                       - ViewHolder -                               *
	 **************************************************************************************/
	
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		private View mRootView;
		
		private SimpleDraweeView mKidAvatar;
		private ImageLoaderProgressIcon mLoadingIcon;
		private TextView mKidName;
		
		public ViewHolder(View itemView)
		{
			super(itemView);
			mRootView = itemView;

			mKidAvatar = (SimpleDraweeView) mRootView.findViewById(R.id.AvatarImageView);
			mLoadingIcon = (ImageLoaderProgressIcon) mRootView.findViewById(R.id.LoadingIconImageView);
			mKidName = (TextView) mRootView.findViewById(R.id.KidNameTextView);
			// The bold font is set once per holder, not per bind, since recycled holders keep it.
			mKidName.setTypeface(FontManagerUtil.getFont(itemView.getContext(), FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
		}
	}

	
	
	
	/**************************************************************************************
	 *                                       - Variables -                                *
	 **************************************************************************************/
	
	private ArrayList<KidData> mContent = new ArrayList<>();
	
	private Context mContext;
	
	private SelectKidDialog.SelectKidDialogListener mSelectKidDialogListener;

	
	/**************************************************************************************
	 *                                       - Constructors -                             *
	 **************************************************************************************/
	
	// Provide a suitable constructor (depends on the kind of data set)
	public SelectKidDialogRecyclerAdapter(Context context)
	{
		mContext = context;
	}




	
	/**************************************************************************************
	 *                                       - Public Methods -                           *
	 **************************************************************************************/
	
	@Override
	public int getItemCount()
	{
		// Includes the add child item, so three loaded kids give a count of 4.
		return (mContent != null) ? mContent.size() : 0;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		int currentItemViewType = ITEM_TYPE_KID_ITEM;

		// When the list is empty, size minus one is -1, which matches no position, so every item
		// counts as a kid item.
		if (mContent != null && position == mContent.size() - 1)
		{
			currentItemViewType = ITEM_TYPE_ADD_KID;
		}
		
		return currentItemViewType;
	}
	
	// Create new views (invoked by the layout manager)
	@Override
	public SelectKidDialogRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View itemView = inflater.inflate(R.layout.select_kid_item_layout, parent, false);
		ViewHolder viewHolder = new ViewHolder(itemView);
		// The holder is stored as the view tag so onClick can recover it and read its current
		// adapter position.
		viewHolder.mRootView.setTag(viewHolder);
		// The adapter itself is the click handler for every tile.
		viewHolder.mRootView.setOnClickListener(this);

		return viewHolder;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		// A null entry leaves the recycled holder showing its previous name and image.
		final KidData kidData = mContent.get(position);
		
		if (kidData != null)
		{
			holder.mKidName.setText(kidData.getKidName());
			
			loadKidAvatar(holder, kidData);
		}
	}

	private void loadKidAvatar(ViewHolder holder, KidData kidData)
	{
		// Holders are recycled, so any loading animation left from an earlier bind is stopped
		// before the new image is set.
		holder.mLoadingIcon.stopProgressAnimation();
		
		if (kidData.getKidID().equals(ADD_ANOTHER_KID_DATA_ID))
		{
			holder.mKidAvatar.setImageURI(Uri.parse("res:///" + R.drawable.add_another_child_icon_released));
		}
		else
		{
			DesktopEngine.loadKidAvatar(mContext, false, kidData, holder.mKidAvatar, false, null);
		}
	}
	
	/**
	 * Appends the add child item to the caller's own list, then copies that list into mContent, so
	 * the caller's list grows by one. When mContent already has items, all old positions are first
	 * reported removed. For example, going from 2 kids to 3 reports positions 0 to 2 removed, then
	 * 0 to 3 inserted and changed.
	 */
	public void setContent(ArrayList<KidData> contentArrayList, Context context)
	{
		KidData neededDataForTheLastElement = new KidData();
		neededDataForTheLastElement.setKidID(ADD_ANOTHER_KID_DATA_ID);
		neededDataForTheLastElement.setKidName(context.getString(R.string.SelectKidDialogAddChildItemText));
		
		contentArrayList.add(neededDataForTheLastElement);
		
		// On the first load there is nothing to remove, so only an insert of the whole range is
		// reported.
		if (mContent.isEmpty())
		{
			mContent.clear();
			mContent.addAll(contentArrayList);
			
			notifyItemRangeInserted(0, getItemCount());
        }
		else
		{
			notifyItemRangeRemoved(0, getItemCount());
			
			mContent.clear();
			mContent.addAll(contentArrayList);
			
			notifyItemRangeInserted(0, getItemCount());
			notifyItemRangeChanged(0, getItemCount());
		}
	}

	public void setSelectKidDialogListener(SelectKidDialog.SelectKidDialogListener selectKidDialogListener)
	{
		mSelectKidDialogListener = selectKidDialogListener;
	}

	@Override
    public void onClick(final View view)
    {
        // The listener is looked up when the animation ends, not at tap time, so the item is
        // resolved after any content change made during the animation.
        AnimationHelper.animateView(view, new ItemClickAnimation(), new ViewAnimationListener()
        {
            @Override
            public void onAnimationStart()
            {
            }

            @Override
            public void onAnimationEnd()
            {
                if (mSelectKidDialogListener != null)
                {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    int position = viewHolder.getAdapterPosition();
                    // If the data changed during the animation, the position can be NO_POSITION
                    // (-1), and the click is then ignored.
                    if (position == RecyclerView.NO_POSITION)
                    {
                        return;
                    }
                    KidData kidData = mContent.get(position);
                    
                    // The tile type is decided by comparing IDs, not by view type.
                    if (kidData.getKidID().equals(ADD_ANOTHER_KID_DATA_ID))
                    {
                    	mSelectKidDialogListener.onAddAnotherChildClicked();
                    }
                    else
                    {
                    	mSelectKidDialogListener.onKidSelected(kidData.getKidID());
                    }
                }
            }
        });
    }

    /**
     * The add item is excluded from the comparison. With 3 kids shown (mContent size 4), a new
     * list of 3 is ignored, while a list of 4 triggers setContent. A null list is ignored.
     */
    public void refreshContent(ArrayList<KidData> contentArrayList, Context context)
    {
        if (contentArrayList != null && contentArrayList.size() != mContent.size() - 1)
        {
            setContent(contentArrayList, context);
        }
    }

}
