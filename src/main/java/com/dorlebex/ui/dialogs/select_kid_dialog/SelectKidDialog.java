/*
 * A dialog that shows the family's kids from the kids table in a two-column grid, plus a final
 * "add child" tile, and reports choices through SelectKidDialogListener. The constructor builds
 * the view and runs initDialog, which wires the close and parental buttons, sets fonts and titles,
 * creates the RecyclerView and adapter, and loads the kids. The listener must be set after
 * construction because setSelectKidDialogListener also hands it to the adapter created in
 * initDialog. openDialog decides whether the dialog may be dismissed, reloads the list and shows
 * it. The mContext passed in must be an Activity, since the open and close paths cast it.
 */
package com.dorlebex.ui.dialogs.select_kid_dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.ui.dialogs.BaseDialog;

import java.util.ArrayList;

public class SelectKidDialog extends BaseDialog
{
	
	
	
	
	/**************************************************************************************
	 *                                       - Interface -                                *
	 **************************************************************************************/
	
	public interface SelectKidDialogListener
	{
		public void onAddAnotherChildClicked();
		public void onAccidentlyOpen();
		public void onParentalControlClick();
		public void onKidSelected(String aKidId);
	}
	
	
	
	
	
	/**************************************************************************************
	 *                                       - Inner Classes -                            *
	 **************************************************************************************/
	
	// Holds the spacing between items
	public class SpacesItemDecoration extends RecyclerView.ItemDecoration
	{
		private int mSpace;
		
		public SpacesItemDecoration(int space)
		{
			mSpace = space;
		}
		
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
		{
			// The item at position 0 fails the "greater than" test and gets no offset; every later
			// item gets mSpace above and below.
			final int MIN_CHILDREN_COUNT = 0;
			int childrenCount = parent.getAdapter().getItemCount();
			int childPosition = parent.getLayoutManager().getPosition(view);
			
			if (childPosition > MIN_CHILDREN_COUNT && childPosition < childrenCount)
			{
				outRect.top = mSpace;
				outRect.bottom = mSpace;
			}
		}
	}
	
	
	
	
	/**************************************************************************************
	 *                                   - Variables -                                    *
	 **************************************************************************************/
	
	private final String TAG = SelectKidDialog.class.getSimpleName();
	
	private View mRootView;
	
	private Context mContext;
	
	private RecyclerView mRecyclerView;
	
	private GridLayoutManager mLayoutManager;
	
	private SelectKidDialogRecyclerAdapter mAdapter;
	
	private SelectKidDialogListener mSelectKidDialogListener;
	
	/**
	 * Set by openDialog. When false, the X button does not close the dialog but calls
	 * onAccidentlyOpen on the listener instead.
	 */
	private boolean mIsCancelable;
	
	
	/**************************************************************************************
	 *                               - Constructor Region -                               *
	 **************************************************************************************/
	
	public SelectKidDialog(Context context)
	{
		// The dialog is cancelable by default until openDialog overrides this with its own
		// argument.
		super(context, R.style.SelectKidDialog);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflater.inflate(R.layout.select_kid_dialog_layout, null, false);
		
		mContext = context;
		
		initDialog();
		setContentView(mRootView);
	}
	
	
	
	
	/**************************************************************************************
	 *                                   - Initializers -                                 *
	 **************************************************************************************/
	
	protected void initDialog()
	{
		// The order matters: the buttons and text fields only need mRootView, but loadKids needs
		// mAdapter, which initRecyclerView creates.
		super.initDialog();
		
		initXButton();
		initParnetsButton();
		refreshTextFields();
		initRecyclerView();
		
		loadKids();
	}
	
	private void initRecyclerView()
	{
		// The cast applies before the division, so the dimension is truncated and then halved with
		// integer division. For example, 21.6px becomes 21 and then 10. Half goes on each side, so
		// adjacent rows end up about the full dimension apart.
		int SpacingBetweenItems = (int) getContext().getResources().getDimension(R.dimen.SelectKidDialogGridViewPadding) / 2;
		
		mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.RecyclerView);
		// Two columns, so kids fill the grid in pairs and the add tile takes the next free cell.
		mLayoutManager = new GridLayoutManager(mContext, 2);                     // (Context, spanCount)
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.addItemDecoration(new SpacesItemDecoration(SpacingBetweenItems));
		mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new SelectKidDialogRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
	}
	
	private void refreshTextFields()
	{
		// One bold font is shared by the title and the button text.
		Typeface font = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
		
		if (mRootView != null)
		{
			TextView textView = (TextView) mRootView.findViewById(R.id.DialogTitle);
			textView.setText(R.string.SelectKidDialogTitleText);
			textView.setTypeface(font);
			
			TextView addAnotherChildView = (TextView) mRootView.findViewById(R.id.AddAnotherChildButtonTextView);
			// The button text view is given the parental control title string, not an "add child"
			// text.
			addAnotherChildView.setText(R.string.ParentalControlFragmentTitle);
			addAnotherChildView.setTypeface(font);
		}
	}
	
	private void initXButton()
	{
		mRootView.findViewById(R.id.XButtonImageView).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The close tap is logged before the branch, so it is recorded whether or not the
				// dialog actually closes.
				LogEventHelperTypeClick.sendKidSelectionDialogCloseLog(getContext());
				
				// With a non-cancelable dialog, the close tap is reported to the listener rather
				// than dismissing, so the owner decides what to do.
				if (mIsCancelable)
				{
					closeDialog();
				}
				else if (mSelectKidDialogListener != null)
				{
					mSelectKidDialogListener.onAccidentlyOpen();
				}
			}
		});
	}
	
	private void initParnetsButton()
	{
		mRootView.findViewById(R.id.ParentalControlButtonContainer).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mSelectKidDialogListener != null)
				{
					mSelectKidDialogListener.onParentalControlClick();
				}
			}
		});
	}




	
	/**************************************************************************************
	 *                                     - Main Methods -                               *
	 **************************************************************************************/
	
	public void refreshChildList()
    {
        ArrayList<KidData> contentArrayList = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(null);
        mAdapter.refreshContent(contentArrayList, getContext());
    }
	
	/**
	 * Each call reads the full kids table and replaces the adapter content. The adapter then
	 * appends the add child tile to the list it receives.
	 */
	private void loadKids()
	{
		ArrayList<KidData> contentArrayList = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(null);
		mAdapter.setContent(contentArrayList, mContext);
	}
	
	/**
	 * Stored here for the button handlers and forwarded to the adapter for tile clicks. Calling
	 * this before the constructor finishes is impossible, so mAdapter is never null at this point.
	 */
	public void setSelectKidDialogListener(SelectKidDialogListener selectKidDialogListener)
	{
		mSelectKidDialogListener = selectKidDialogListener;
		mAdapter.setSelectKidDialogListener(mSelectKidDialogListener);
	}
	
	public void openDialog(boolean isCancelable)
	{
		// The flag is stored for the X button handler and also applied to the back key and
		// outside-touch behaviour, so all three agree.
		mIsCancelable = isCancelable;
		setCancelable(isCancelable);
		setCanceledOnTouchOutside(isCancelable);
		
		loadKids();
		refreshTextFields();

		// Showing is skipped when the dialog is already up or the Activity is finishing, which
		// avoids a second show or attaching a window to a dying Activity.
		if (!isShowing() && !((Activity) mContext).isFinishing())
		{
			super.openDialog();
		}
	}

    @Override
    public void closeDialog()
    {
        // Mirrors openDialog: dismiss only when showing and the host Activity is not finishing.
        if (isShowing() && !((Activity) mContext).isFinishing())
        {
            super.closeDialog();
        }
    }

}
