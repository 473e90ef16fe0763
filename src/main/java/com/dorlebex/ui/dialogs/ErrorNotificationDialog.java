/*
 * Shows a non-cancelable error dialog with a title, message and footer, and switches to a
 * no-network variant when the message contains the no-network string: the footer is hidden and a
 * Wi-Fi settings button is shown. Construction also binds to AppsMonitorService. The binder
 * arrives asynchronously through the ServiceConnection and is held in _iRemoteServiceBinder, which
 * the settings button uses to tell the service that the settings screen may be opened. Taps on the
 * exit icon and the link row go to listeners set afterwards, and exit() unbinds before dismissing.
 */
package com.dorlebex.ui.dialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.logic.safety.AppsMonitorService;
import com.dorlebex.logic.safety.IDorlebex_AIDL;

public class ErrorNotificationDialog extends Dialog {
	
	private final Context _context;
	private View.OnClickListener _linkClickListener;
	private IOnExitButtonClickListener _onExitButtonClickListener;
	private LinearLayout _linkContainer;
	private TextView _linkTextView;
	
	/**
	 * Stays null until onServiceConnected runs, which happens after the constructor returns, so
	 * every use checks it first.
	 */
	private IDorlebex_AIDL _iRemoteServiceBinder = null;
	private boolean _isBound = false;
	private ServiceConnection _connection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes the settings button skip the service call.
			_iRemoteServiceBinder = null;
		}

		public void onServiceConnected(ComponentName componentName, final IBinder binder) {
			_iRemoteServiceBinder = IDorlebex_AIDL.Stub.asInterface(binder);
		}
	};

	public ErrorNotificationDialog(Context context, String title, String msg, String footerText) {
		super(context, R.style.Theme_Dialog_Translucent);
		this._context = context;
		setCancelable(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dorlebex_dialog, null, false);
		setContentView(layout);
		
		// Binding starts here but completes asynchronously, so a very quick tap on the Wi-Fi
		// button can still find the binder null.
		bindToService();
		
		ImageView buttonOpenWiFiSettings = (ImageView) layout.findViewById(R.id.buttonOpenWiFiSettings);
		buttonOpenWiFiSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The service is notified first, then the wireless settings screen is started from
				// the dialog's context and the dialog is dismissed; with no binder yet, settings
				// still open without notifying the service.
				if (_iRemoteServiceBinder != null)
					setIsSettingsActivityAllowed(true);

				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				_context.startActivity(intent);
				unbindFromService();
				dismiss();				
			}
		});
		
		
		TextView titleTextView = (TextView) layout.findViewById(R.id.title_dialog);
		titleTextView.setText(title);

		TextView msgTextView = (TextView) layout.findViewById(R.id.msg_dialog);
		msgTextView.setText(msg);

		TextView contactTextView = (TextView) layout.findViewById(R.id.contact_dialog);
		contactTextView.setText(footerText);

		ImageView exitIconTextView = (ImageView) layout.findViewById(R.id.exit_icon_dialog);
		exitIconTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_onExitButtonClickListener != null) {
					_onExitButtonClickListener.onClick();
				}

			}
		});

		_linkContainer = (LinearLayout) layout.findViewById(R.id.link_dialog);
		_linkContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (_linkClickListener != null){
					_linkClickListener.onClick(v);
				}
			}
		});
		
		_linkTextView = (TextView) layout.findViewById(R.id.link_text);
		
		// msg must be non-null because contains is called on it; a match anywhere counts, so the
		// no-network string followed by extra detail still selects the no-network variant.
		if (msg.contains(_context.getResources().getString(R.string.no_network_connection))){
			// Reports a "No Internet Alert" error event through FlurryAgent each time such a
			// dialog is built, whether or not it is shown.
			FlurryAgent.onError("Kido'z Desktop Error", "No Internet Alert", "");
			contactTextView.setVisibility(View.GONE);
			
			FrameLayout openWiFiButtonContainer = (FrameLayout) layout.findViewById(R.id.openWiFiButtonContainer);
			openWiFiButtonContainer.setVisibility(View.VISIBLE);
		} else {
			contactTextView.setVisibility(View.VISIBLE);

			FrameLayout openWiFiButtonContainer = (FrameLayout) layout.findViewById(R.id.openWiFiButtonContainer);
			openWiFiButtonContainer.setVisibility(View.GONE);
		}
	}

	public void setOnLinkClickListener(View.OnClickListener clickListener) {
		_linkClickListener = clickListener;
	}

	public void setOnExitButtonClickListener(IOnExitButtonClickListener onExitButtonClickListener) {
		_onExitButtonClickListener = onExitButtonClickListener;
	}

	/**
	 * Unbinding happens only when bound; dismiss runs either way.
	 */
	public void exit() {
		unbindFromService();
		dismiss();
	}

	public void setLinkVisibility(boolean isVisible) {
		if (isVisible) {
			_linkContainer.setVisibility(View.VISIBLE);
		} else {
			_linkContainer.setVisibility(View.GONE);
		}
	}
	
	public void setLinkTest(String linkText){
		_linkTextView.setText(linkText);
	}
	
	private void bindToService() {
		if (_iRemoteServiceBinder == null) {
			Intent intentToService = new Intent(this._context, AppsMonitorService.class);
			_isBound = _context.bindService(intentToService, _connection, Context.BIND_AUTO_CREATE);
		}
	}
	
	private void unbindFromService(){
		if (_isBound) {
			_context.unbindService(_connection);
			_isBound = false;
			_iRemoteServiceBinder = null;
		}
	}
	
	private void setIsSettingsActivityAllowed(boolean isAllowed){
		if (_iRemoteServiceBinder != null) {
			// A RemoteException from the cross-process call is logged and swallowed, so the
			// settings screen still opens afterwards.
			try {
				_iRemoteServiceBinder.setIsSettingsActivityAllowed(isAllowed);
			} catch (RemoteException e) {
				Logger.e(e, e.getMessage());
			}
		}
	}
}
