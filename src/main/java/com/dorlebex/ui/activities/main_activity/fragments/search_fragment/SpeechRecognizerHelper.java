/*
 * Wraps the platform SpeechRecognizer so a search screen gets a simpler stream of voice-input
 * callbacks. The helper registers itself as the recognizer's listener, turns raw recognition
 * events into calls on SpeechRecognizerListener, and passes on only the top transcript.
 * startListening records a start time and resets two flags, which onError and onEndOfSpeech read
 * later; some events that arrive within 500 ms of that start are logged and dropped. onPause
 * destroys the recognizer and onResume rebuilds it, so the host must forward its lifecycle calls
 * to keep a live recognizer.
 */
package com.dorlebex.ui.activities.main_activity.fragments.search_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.Locale;

/**
 *  this helper class manage the SpeechRecognizer listener utilities
 */
public class SpeechRecognizerHelper implements RecognitionListener {

	private final String TAG = SpeechRecognizerHelper.class.getSimpleName();

	/**
	 * Callbacks for the UI. onEndOfSpeech is also sent on pause and for most errors, so it acts as
	 * the general "listening is over" signal.
	 */
	public interface SpeechRecognizerListener {
		void onResults(String speechResult);

		void onNoSpeechOrSpeechNotRecognized();

		void onNoPermission();

		void onStartListening();

		void onEndOfSpeech();

		void onRmsChanged(float lastValue, float currentValue);
	}

	private Context mContext;
	private SpeechRecognizerListener mSpeechRecognizerListener;

	private SpeechRecognizer mSpeechRecognizer;
	private Intent mSpeechRecognizerIntent;

	/**
	 * Set by the first ERROR_NO_MATCH after a start, so repeated no-match errors in one session
	 * report onNoSpeechOrSpeechNotRecognized only once; startListening clears it.
	 */
	private boolean mIsErrorHandled;
	/**
	 * Copied from stopListening's argument and read only for ERROR_SPEECH_TIMEOUT, where true
	 * reports onEndOfSpeech instead of the not-recognized callback.
	 */
	private boolean mIsForceStopListening;

	/**
	 * Wall-clock milliseconds of the last startListening. Before the first call it is 0, which
	 * makes every elapsed time large, so the 500 ms checks suppress nothing.
	 */
	private long mSpeechRecognizerStartListeningTime = 0;
	/**
	 * Previous scaled level, passed as lastValue so the listener sees each change as a pair; a
	 * real end of speech resets it to 0.
	 */
	private float mLastRMSValue;

	public SpeechRecognizerHelper(Context context, SpeechRecognizerListener speechRecognizerListener) {
		mContext = context;
		mSpeechRecognizerListener = speechRecognizerListener;

		mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
		if (mSpeechRecognizer != null) {
			mSpeechRecognizer.setRecognitionListener(this);
		}

		// create intent for speech recognize
		mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Only the language code of the default locale is sent, without the country part.
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
				Locale.getDefault().getLanguage());
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
				mContext.getPackageName());

		// Asks for up to three candidates; all are logged, but only the first reaches the
		// listener.
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL
				, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
	}

	public void onResume() {
		if (mSpeechRecognizer == null) {
			AppLogger.printDebbugLog(TAG, "SpeechRecognizer resume");
			mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
			mSpeechRecognizer.setRecognitionListener(this);
		}
	}

	/**
	 * The listener gets onEndOfSpeech before the recognizer is destroyed, so the UI leaves its
	 * listening state. Until onResume runs, startListening still fires onStartListening but starts
	 * no recognition.
	 */
	public void onPause() {
		if (mSpeechRecognizer != null) {
			AppLogger.printDebbugLog(TAG, "SpeechRecognizer destroy");
			if (mSpeechRecognizerListener != null) {
				mSpeechRecognizerListener.onEndOfSpeech();
			}
			mSpeechRecognizer.destroy();
			mSpeechRecognizer = null;
		}
	}

	/**
	 * The flags and timestamp are reset before recognition starts, so callbacks from this session
	 * never see values left from the previous one.
	 */
	public synchronized void startListening() {
		AppLogger.printDebbugLog(TAG, "startListening");
		mIsErrorHandled = false;
		mIsForceStopListening = false;
		mSpeechRecognizerStartListeningTime = System.currentTimeMillis();
		if (mSpeechRecognizer != null) {
			mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
		}
		if (mSpeechRecognizerListener != null) {
			mSpeechRecognizerListener.onStartListening();
		}
	}

	/**
	 * The flag is consulted only for a later ERROR_SPEECH_TIMEOUT; onResults still forwards any
	 * match it receives.
	 */
	public void stopListening(boolean ignoreResults) {
		AppLogger.printDebbugLog(TAG, "stopListening");
		mIsForceStopListening = ignoreResults;
		if (mSpeechRecognizer != null) {
			mSpeechRecognizer.stopListening();
		}
	}

	@Override
	public void onBeginningOfSpeech() {
		AppLogger.printDebbugLog(TAG, "onBeginningOfSpeech");
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		AppLogger.printDebbugLog(TAG, "onBufferReceived: " + buffer);
	}

	@Override
	public void onEndOfSpeech() {
		AppLogger.printDebbugLog(TAG, "onEndOfSpeech");
		if (mSpeechRecognizer != null) {
			long speechRecognizerListeningDuration = System.currentTimeMillis() - mSpeechRecognizerStartListeningTime;
			// Example: start at 10000 ms and end at 10300 gives 300, so the event is only logged;
			// an end at 10800 gives 800, which resets the level and notifies the listener.
			if (speechRecognizerListeningDuration < 500) {
				AppLogger.printWarningLog(TAG, "Doesn't seem like the system tried to listen at all. duration = "
						+ speechRecognizerListeningDuration + "ms. This might be a bug with onError and startListening methods of SpeechRecognizer");
				AppLogger.printWarningLog(TAG, "Going to ignore the error");
			} else {
				mLastRMSValue = 0.0f;
				if (mSpeechRecognizerListener != null) {
					mSpeechRecognizerListener.onEndOfSpeech();
				}
			}
		}
	}

	@Override
	public void onError(int error) {

		String errorMessage;

		long speechRecognizerListeningDuration = System.currentTimeMillis() - mSpeechRecognizerStartListeningTime;
		// Only a no-match within 500 ms of the start is dropped; every other error code is handled
		// no matter how soon it arrives.
		if (speechRecognizerListeningDuration < 500 && error == SpeechRecognizer.ERROR_NO_MATCH) {
			AppLogger.printWarningLog(TAG, "Doesn't seem like the system tried to listen at all. duration = "
					+ speechRecognizerListeningDuration + "ms. This might be a bug with onError and startListening methods of SpeechRecognizer");
			AppLogger.printWarningLog(TAG, "Going to ignore the error");
		} else {

			switch (error) {
				case SpeechRecognizer.ERROR_AUDIO:
					errorMessage = "Audio recording error";
					if (mSpeechRecognizerListener != null) {
						mSpeechRecognizerListener.onEndOfSpeech();
					}
					break;

				case SpeechRecognizer.ERROR_CLIENT:
					errorMessage = "Client side error";
					if (mSpeechRecognizerListener != null) {
						mSpeechRecognizerListener.onEndOfSpeech();
					}
					break;

				case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
					errorMessage = "Insufficient permissions";
					if (mSpeechRecognizerListener != null) {
						mSpeechRecognizerListener.onEndOfSpeech();
						mSpeechRecognizerListener.onNoPermission();
					}
					break;

				case SpeechRecognizer.ERROR_NETWORK:
					errorMessage = "Network error";
					if (mSpeechRecognizerListener != null) {
						mSpeechRecognizerListener.onEndOfSpeech();
					}
					break;

				case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
					errorMessage = "Network timeout";
					if (mSpeechRecognizerListener != null) {
						mSpeechRecognizerListener.onEndOfSpeech();
					}
					break;

				case SpeechRecognizer.ERROR_NO_MATCH:
					errorMessage = "No match";
					// Guards against a second no-match in the same session producing a second
					// not-recognized callback.
					if (!mIsErrorHandled) {
						if (mSpeechRecognizerListener != null) {
							mIsErrorHandled = true;
							mSpeechRecognizerListener.onNoSpeechOrSpeechNotRecognized();
						}
					}
					break;

				case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
					errorMessage = "RecognitionService busy";
					if (mSpeechRecognizerListener != null) {
						mSpeechRecognizerListener.onEndOfSpeech();
					}
					break;

				case SpeechRecognizer.ERROR_SERVER:
					errorMessage = "error from server";
					if (mSpeechRecognizerListener != null) {
						mSpeechRecognizerListener.onEndOfSpeech();
					}
					break;

				case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
					errorMessage = "No speech input";
					if (mSpeechRecognizerListener != null) {
						// An explicit stop makes the timeout a normal end; otherwise the user is
						// told nothing was heard.
						if (mIsForceStopListening) {
							AppLogger.printDebbugLog(TAG, "No speech input: onEndOfSpeech");
							mSpeechRecognizerListener.onEndOfSpeech();
						} else {
							AppLogger.printDebbugLog(TAG, "No speech input: onNoSpeechOrSpeechNotRecognized");
							mSpeechRecognizerListener.onNoSpeechOrSpeechNotRecognized();
						}
					}
					break;

				// Any code not listed above is treated as unrecognized speech.
				default:
					errorMessage = "Didn't understand, please try again.";
					if (mSpeechRecognizerListener != null) {
						mSpeechRecognizerListener.onNoSpeechOrSpeechNotRecognized();
					}
					break;
			}

			// The message is only logged; the listener never receives it.
			AppLogger.printDebbugLog(TAG, "FAILED " + errorMessage);
		}
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		AppLogger.printInfoLog(TAG, "onEvent");
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		AppLogger.printInfoLog(TAG, "onPartialResults");
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		AppLogger.printInfoLog(TAG, "onReadyForSpeech");
	}

	@Override
	public void onResults(Bundle results) {
		AppLogger.printInfoLog(TAG, "onResults");
		printSpeechResults(results);
		// The first entry is the recognizer's top candidate; an absent or empty list produces no
		// callback.
		ArrayList<String> matches = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (matches != null && !matches.isEmpty()) {

			AppLogger.printDebbugLog(TAG, "Speech result = " + matches.get(0));

			if (mSpeechRecognizerListener != null) {
				mSpeechRecognizerListener.onResults(matches.get(0));
			}

		}
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		if (mSpeechRecognizerListener != null) {
			// Scales the level down by ten, so an rmsdB of 8.0 becomes 0.8 and is sent with the
			// previous value.
			float currentRMSVal = rmsdB / 10;
			mSpeechRecognizerListener.onRmsChanged(mLastRMSValue, currentRMSVal);
			// The stored level only advances while a listener is attached.
			mLastRMSValue = currentRMSVal;
		}
	}

	/**
	 * method to get details speech result the score value
	 * {@link SpeechRecognizer#CONFIDENCE_SCORES}
	 */
	private void printSpeechResults(Bundle results) {
		if (results != null) {
			ArrayList<String> matches = results
					.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			float[] scores = results
					.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
			if (matches != null && !matches.isEmpty()) {
				for (int i = 0; i < matches.size(); i++) {
					String speechResult = matches.get(i);
					String scoreResult = "Not available";
					// The score array may be missing or shorter than the match list, so the length
					// check falls back to the "Not available" text.
					if (scores != null && scores.length > i)
						scoreResult = String.valueOf(scores[i]);

					AppLogger.printDebbugLog(TAG, "Next speech result = " + speechResult + ", Score = " + scoreResult);
				}
			}
		}
	}
}
