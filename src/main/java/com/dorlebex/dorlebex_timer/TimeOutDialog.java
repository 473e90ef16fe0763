/*
 * Shows a modal, title-less dialog centered in a system overlay window, with a message, a close
 * (X) button and an action button, and reports clicks to an optional TimeOutDialogListener. The
 * constructor inflates the layout and picks the window type. It then runs initDialog to style and
 * wire the inflated views, and only after that sets the root as content, so the root and context
 * must exist before initDialog runs. The X button closes the dialog, then notifies onCloseDialog;
 * the action button leaves it open and notifies onAddTimeClick 100 ms later.
 */
package com.dorlebex.dorlebex_timer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.ui.dialogs.BaseDialog;

public class TimeOutDialog extends BaseDialog
{

    /* -------------------------------------------------------- */
    /* Members --------------------------------------------------------------- */
    /* -------------------------------------------------------- */
    private Context mContext;
    private View mRootView;
    private TimeOutDialogListener mTimeOutDialogListener;

    /* -------------------------------------------------------- */
    /* Life Cycle ------------------------------------------------------------ */
    /* -------------------------------------------------------- */
    public TimeOutDialog(Context context)
    {
        super(context, R.style.BasicDialogStyle);

        // Back presses and outside touches cannot dismiss it; only the X button or a call to
        // closeDialog closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        //remove dialog title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //set dialog view
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; it becomes the dialog content through setContentView at the end
        // of the constructor, after initDialog has looked up its children.
        mRootView = inflater.inflate(R.layout.time_out_dialog_layout, null,
                false);

        // Read by initTextFields for the font and cast to Activity in closeDialog, so the
        // constructor expects an Activity context.
        mContext = context;

        //set dialog gravity to center of screen
        getWindow().setGravity(Gravity.CENTER);

        //set dialog window type to a system overlay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 app overlay windows must use TYPE_APPLICATION_OVERLAY; either type needs
            // the overlay permission to be granted.
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        //sets whole layout elements and listeners
        initDialog();

        //set dialog view
        setContentView(mRootView);
    }

    /* -------------------------------------------------------- */
    /* Methods --------------------------------------------------------------- */
    /* -------------------------------------------------------- */

    @Override
    protected void initDialog()
    {
        // Base setup runs first; the three steps below only read mRootView and mContext, so their
        // order among themselves does not matter.
        super.initDialog();

        initTextFields();

        initXButton();

        initActionButton();
    }

    @Override
    public void openDialog()
    {
        //if dialog not already opened
        if(!isShowing())
        {
            // Showing only when not already showing makes repeated calls harmless.
            super.openDialog();
        }
    }

    @Override
    public void closeDialog()
    {
        //if dialog already opened and activity is not on finish stage
        if(isShowing() && !((Activity) mContext).isFinishing())
        {
            // Dismisses only while showing and while the owning Activity is not finishing;
            // otherwise the call does nothing.
            super.closeDialog();
        }
    }

    /**
     * method that initialize the textfields on dialog.
     */
    private void initTextFields()
    {
        //get bold font of type "dosis"
        Typeface dosisBoldTypeFace = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());

        //init textviews
        TextView messageTextView = (TextView) mRootView.findViewById(R.id.MessageTextView);

        //init button
        Button actionButton = (Button) mRootView.findViewById(R.id.ActionButton);

        //set bold font to all textviews
        messageTextView.setTypeface(dosisBoldTypeFace);
        actionButton.setTypeface(dosisBoldTypeFace);
    }

    /**
     * method that init the close (X) button on dialog.
     */
    private void initXButton()
    {
        // Closes before notifying, so onCloseDialog runs with the dialog already dismissed, unless
        // the guard in closeDialog skipped the dismiss.
        mRootView.findViewById(R.id.WhiteXButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //close dialog
                closeDialog();
                if(mTimeOutDialogListener != null)
                {
                    mTimeOutDialogListener.onCloseDialog();
                }
            }
        });
    }

    /**
     * method that init the action button on dialog.
     */
    private void initActionButton()
    {
        // Does not close the dialog; dismissing it after onAddTimeClick is left to the listener.
        mRootView.findViewById(R.id.ActionButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if(mTimeOutDialogListener != null)
                {
                    //notify the listener after a short delay
                    v.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the UI thread through the button's message queue, 100 ms
                            // after the click.
                            mTimeOutDialogListener.onAddTimeClick();
                        }
                    }, 100);
                }
            }
        });
    }

    /* -------------------------------------------------------- */
    /* Interface ------------------------------------------------------------- */
    /* -------------------------------------------------------- */
    public interface TimeOutDialogListener
    {
        void onAddTimeClick();
        void onCloseDialog();
    }

    /* -------------------------------------------------------- */
    /* Setters --------------------------------------------------------------- */
    /* -------------------------------------------------------- */
    public void setTimeOutDialogListener(TimeOutDialogListener listener)
    {
        // Replaces any earlier listener; with null, the action button does nothing and the X
        // button only closes.
        mTimeOutDialogListener = listener;
    }
}
