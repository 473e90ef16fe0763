/*
 * Wraps one reusable, centered Toast built from a custom layout and shows text in it for a chosen
 * time. Every show method first asks canShowToast, and every exception is swallowed, so callers
 * never see a failure. showLongerToast keeps re-showing the same toast from a CountDownTimer to
 * cover a longer span, and showTimedToast scales the duration by 1.5.
 */
package com.dorlebex.ui.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlebex.R;
import com.dorlebex.lib.util.DeviceUtils;

public class DorlebexToastManager {

	private Context mContext;
	private Toast toast;
	private View mToastView;
    private TextView mToastTextView;

	/**
	 * If inflation or Toast creation throws, toast stays null, so canShowToast returns false and
	 * every show method does nothing.
	 */
	@SuppressLint("InflateParams") public DorlebexToastManager(Context context) {
		try {

			this.mContext = context;

			mToastView = LayoutInflater.from(this.mContext).inflate(R.layout.toast_layout, null);
            mToastTextView = (TextView) mToastView.findViewById(R.id.toastTextView);
			toast = new Toast(this.mContext);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(mToastView);
		} catch (Exception e) {
		}
	}

	/**
	 * Because the toast view must not be on screen, a call made while the toast is still visible
	 * is dropped rather than queued.
	 */
	private boolean canShowToast() {
		return (toast != null) && (mContext != null) && !toast.getView().isShown() && DeviceUtils.isAppRunning(mContext);
	}

	public void showLongerToast(final Spannable text, int duration) {

		try {
			if (canShowToast()) {
                mToastTextView.setText(text);
				toast.show();
				// The timer runs for the duration minus 2000 ms, but never less than 1000 ms, and
				// ticks each second; for example, 6000 gives a 4000 ms timer and 1500 gives 1000.
				// Each tick re-shows the toast only after the previous display has ended.
				new CountDownTimer(Math.max(duration - 2000, 1000), 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						try {
							if (canShowToast()) {
								toast.show();
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						try {
							if (canShowToast()) {
								toast.show();
							}
						} catch (Exception e) {
						}
					}
				}.start();

			}
		} catch (Exception e) {
		}
	}

	public void showToast(final Spannable text, int duration) {

		try {
			if (canShowToast()) {
                mToastTextView.setText(text);
                toast.setDuration(duration);
				toast.show();
			}

		} catch (Exception e) {
		}
	}

	public void showToast(String text, int duration) {

		try {
			if (canShowToast()) {
                mToastTextView.setText(text);
                toast.setDuration(duration);
				toast.show();
			}

		} catch (Exception e) {
		}
	}

	public void showToast(int resId, int duration) {

		try {
			if (canShowToast()) {
                mToastTextView.setText(resId);
                toast.setDuration(duration);
				toast.show();
			}

		} catch (Exception e) {
		}
	}

	
	public void showTimedToast(String text, int duration) {

        try {
            if (canShowToast()) {

                mToastTextView.setText(text);

                try {
                    // The cast truncates the scaled value, so 1 stays 1 and 2 becomes 3.
                    toast.setDuration((int) ((double) duration * 1.5));
                    toast.show();
                } catch (Exception e) {
                }

            }
        } catch (Exception e) {
        }
    }

	public void showTimedToast(int resId, int duration) {

        try {
            if (canShowToast()) {

                mToastTextView.setText(resId);

                try {
                    toast.setDuration((int) ((double) duration * 1.5));
                    toast.show();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }
}
