/*
 * Shows a cancelable message dialog with an X control, an optional icon and an optional try-again
 * button. Every constructor goes through initDefaults, which inflates the layout, stores the
 * context and message, runs initDialog to fill the text and wire the controls, and then sets the
 * content view. A try-again listener is stored before initDefaults so that initTryAgainButton can
 * hide the button when there is none. An icon is set afterwards because the root view exists only
 * then.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlebex.R;

public class BasicMessageDialog extends BaseDialogSystem
{
	private Context mContext;
	private String mMessage;
	private IOnTryAgainButtonListener mOnTryAgainButtonListener;
	private View mRootView;
	private ImageView mXButtonImageView;
	private Button mTryAgainBtn;

	public BasicMessageDialog(Context context, String message)
	{
		super(context, R.style.BasicDialogStyle);
		initDefaults(context, message);
	}

	public BasicMessageDialog(Context context, String message, int iconResourceId)
	{
		super(context, R.style.BasicDialogStyle);
		initDefaults(context, message);
		// Needs mRootView, which initDefaults has just inflated.
		ImageView imageView = (ImageView) mRootView.findViewById(R.id.IconImageView);
		imageView.setImageResource(iconResourceId);
	}

	public BasicMessageDialog(Context context, String message, IOnTryAgainButtonListener onTryAgainButtonListener)
	{
		super(context, R.style.BasicDialogStyle);
		mOnTryAgainButtonListener = onTryAgainButtonListener;
		initDefaults(context, message);
	}

	public BasicMessageDialog(Context context, String message, int iconResourceId, IOnTryAgainButtonListener onTryAgainButtonListener)
	{
		super(context, R.style.BasicDialogStyle);
		mOnTryAgainButtonListener = onTryAgainButtonListener;
		initDefaults(context, message);
		ImageView imageView = (ImageView) mRootView.findViewById(R.id.IconImageView);
		imageView.setImageResource(iconResourceId);
	}

	private void initDefaults(Context context, String message)
	{
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// Requested before setContentView, as Android requires.
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflater.inflate(R.layout.basic_message_dialog_layout, null, false);

		mContext = context;
		mMessage = message;
		initDialog();
		setContentView(mRootView);
	}

	@Override
	protected void initDialog()
	{
		super.initDialog();
		initMessage();
		initXButton();
		initTryAgainButton();
	}

	private void initTryAgainButton()
	{
		mTryAgainBtn = (Button) mRootView.findViewById(R.id.TryAgainBasicDialogBtn);
		mTryAgainBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// With no listener a click does nothing; with one, the listener runs first and the
				// dialog closes after it.
				if (mOnTryAgainButtonListener != null)
				{
					mOnTryAgainButtonListener.onTryAgainClicked();
					closeDialog();
				}
			}
		});
		// Visibility is decided once here, so the listener must already be set when initDefaults
		// runs, as the constructors ensure.
		if (mOnTryAgainButtonListener == null)
		{
			mTryAgainBtn.setVisibility(View.GONE);
		}
		else
		{
			mTryAgainBtn.setVisibility(View.VISIBLE);
		}
	}

	private void initXButton()
	{
		mXButtonImageView = (ImageView) mRootView.findViewById(R.id.WhiteXButton);
		mXButtonImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				closeDialog();
			}
		});
	}

	private void initMessage()
	{
		TextView messageTextView = (TextView) mRootView.findViewById(R.id.MessageTextView);
		messageTextView.setText(mMessage);
	}

	@Override
	public void openDialog()
	{
		// mContext must be an Activity; the dialog opens only when not already showing and that
		// activity is not finishing.
		if (!isShowing() && !((Activity) mContext).isFinishing())
		{
			super.openDialog();
		}
	}

	@Override
	public void closeDialog()
	{
		if (isShowing() && !((Activity) mContext).isFinishing())
		{
			super.closeDialog();
		}
	}

	/**
	 * Toggles back-key and outside-touch cancelling together with the X control, and is callable
	 * only after construction has found the X view. INVISIBLE, unlike GONE, keeps the X's space in
	 * the layout.
	 */
	public void setIsCancelable(boolean isCancelable)
	{
		setCancelable(isCancelable);
		setCanceledOnTouchOutside(isCancelable);
		mXButtonImageView.setVisibility(isCancelable ? View.VISIBLE : View.INVISIBLE);
	}

	public interface IOnTryAgainButtonListener
	{
		void onTryAgainClicked();
	}
}
