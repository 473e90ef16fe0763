/*
 * Shows a full-screen sum question, built by ParentalLockLayoutGenerator, whose four answer views
 * each report a tap to onAnswer. A right answer reports onInputPass(true) and closes the dialog;
 * outside gate mode it also flips the stored lock flag and sets the changed flag. A wrong answer
 * reports onInputPass(false) and covers the sum with feedback; its try-again action hides the
 * feedback and builds a fresh question. mRightAnswer is the state shared by newQuestion and
 * onAnswer, so each tap is judged against the question on screen at that moment.
 */
package com.dorlebex.sdk.api.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The parental lock gate: a small sum with four answers that only a grown-up is expected to
 * solve. As a gate (isGateOnly) it just reports the answer; from the lock button a right answer
 * also switches the lock on or off. The lock state is kept in shared preferences.
 */
public class ParentalLockDialog extends BaseDialog {

    /**
     * One private preferences file holds both flags, and both read as false until first written.
     */
    private static final String PREFS_NAME = "dorlebex_sdk_parental_lock";
    private static final String KEY_LOCK_ACTIVE = "parental_lock_active";
    private static final String KEY_LOCK_CHANGED = "parental_lock_changed";

    /**
     * onInputPass fires once per answer tap, right or wrong; onCloseDialog fires from dismiss.
     */
    public interface IOnParentalDialogListener {
        void onCloseDialog();

        void onInputPass(boolean isPasswordRight);
    }

    private final boolean mIsGateOnly;
    private final float mPivotXRatio;
    private final float mPivotYRatio;
    private final IOnParentalDialogListener mListener;
    private final Random mRandom = new Random();
    /**
     * Sum of the question currently shown; newQuestion replaces it each time a question is built.
     */
    private int mRightAnswer;

    public static boolean isParentalLockActive(Context context) {
        return getPrefs(context).getBoolean(KEY_LOCK_ACTIVE, false);
    }

    /** True once the user switched the lock; the style's default no longer applies then. */
    public static boolean isLockStateChanged(Context context) {
        return getPrefs(context).getBoolean(KEY_LOCK_CHANGED, false);
    }

    /**
     * Writes only the active flag; onAnswer sets KEY_LOCK_CHANGED separately, so callers of this
     * method leave the changed flag as it was.
     */
    public static void saveParentalLockState(Context context, boolean isActive) {
        getPrefs(context).edit().putBoolean(KEY_LOCK_ACTIVE, isActive).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Opens the gate. pivotXRatio/pivotYRatio (0..1 of the screen) are where the dialog grows
     * from, e.g. the lock button.
     */
    public static ParentalLockDialog startParentalDialog(Context context, boolean isGateOnly, float pivotXRatio,
                                                         float pivotYRatio, IOnParentalDialogListener listener) {
        // The dialog is opened before it is returned, so the caller gets a live dialog it can keep
        // and close later.
        ParentalLockDialog dialog = new ParentalLockDialog(context, isGateOnly, pivotXRatio, pivotYRatio, listener);
        dialog.openDialog();
        return dialog;
    }

    public ParentalLockDialog(Context context, boolean isGateOnly, float pivotXRatio, float pivotYRatio,
                              IOnParentalDialogListener listener) {
        // Full-screen translucent theme with no title bar, so the generated layout covers the
        // whole screen.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mIsGateOnly = isGateOnly;
        mPivotXRatio = pivotXRatio;
        mPivotYRatio = pivotYRatio;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is sized from the smaller of the two screen dimensions ScreenUtils reports,
        // so it fits either orientation.
        int baseSize = Math.min(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false));
        View root = ParentalLockLayoutGenerator.generateParentalLockView(getContext(), baseSize);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View animatable = root.findViewById(ParentalLockLayoutGenerator.ANIMATABLE_VIEW);
        if (animatable != null) {
            // The ratios are turned into pixels on the animatable view. For example, 0.5 and 0.5
            // on a 1080 by 1920 screen give a pivot of 540 by 960, the centre.
            animatable.setPivotX(mPivotXRatio * ScreenUtils.getScreenSize(getContext(), true));
            animatable.setPivotY(mPivotYRatio * ScreenUtils.getScreenSize(getContext(), false));
        }

        View exitButton = root.findViewById(ParentalLockLayoutGenerator.EXIT_BUTTON_ID);
        if (exitButton != null) {
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                }
            });
        }
        newQuestion(root);
    }

    /** Fills the equation and the four answers, one of them right. */
    private void newQuestion(final View root) {
        // Each operand is 2 to 9, because nextInt(8) gives 0 to 7, so the sum runs from 4 to 18.
        // For example, 3 and 5 give 8.
        int first = 2 + mRandom.nextInt(8);
        int second = 2 + mRandom.nextInt(8);
        mRightAnswer = first + second;
        TextView equation = (TextView) root.findViewById(ParentalLockLayoutGenerator.EQUATION_TEXT_VIEW_ID);
        if (equation != null) {
            equation.setText(first + " + " + second + " = ?");
        }
        List<Integer> answers = new ArrayList<>();
        answers.add(mRightAnswer);
        while (answers.size() < 4) {
            // Wrong answers lie within 4 of the right one and must be positive and distinct. For a
            // right answer of 8 they are drawn from 4 to 12. For 4 they come from 1 to 8, since 0
            // is rejected. That always leaves at least seven choices for the three slots.
            int candidate = mRightAnswer + mRandom.nextInt(9) - 4;
            if (candidate > 0 && !answers.contains(candidate)) {
                answers.add(candidate);
            }
        }
        // The right answer is added first, so the shuffle is what moves it to a random slot.
        Collections.shuffle(answers, mRandom);
        int[] ids = {ParentalLockLayoutGenerator.ANSWER_1_TEXT_VIEW_ID, ParentalLockLayoutGenerator.ANSWER_2_TEXT_VIEW_ID,
                ParentalLockLayoutGenerator.ANSWER_3_TEXT_VIEW_ID, ParentalLockLayoutGenerator.ANSWER_4_TEXT_VIEW_ID};
        for (int i = 0; i < ids.length; i++) {
            final TextView answerView = (TextView) root.findViewById(ids[i]);
            if (answerView == null) {
                continue;
            }
            // Copied into a final local so each click listener keeps the value its own view
            // displays.
            final int answer = answers.get(i);
            answerView.setText(String.valueOf(answer));
            answerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAnswer(root, answer);
                }
            });
        }
    }

    private void onAnswer(View root, int answer) {
        // A wrong tap neither closes the dialog nor changes mRightAnswer; the same sum stays valid
        // until try-again builds a new one.
        boolean isRight = answer == mRightAnswer;
        if (isRight) {
            if (!mIsGateOnly) {
                // The lock is toggled by reading the current flag and saving its opposite: active
                // becomes inactive and the reverse.
                saveParentalLockState(getContext(), !isParentalLockActive(getContext()));
                getPrefs(getContext()).edit().putBoolean(KEY_LOCK_CHANGED, true).apply();
            }
            if (mListener != null) {
                mListener.onInputPass(true);
            }
            closeDialog();
        } else {
            if (mListener != null) {
                mListener.onInputPass(false);
            }
            showFeedback(root, true);
        }
    }

    /** A wrong answer covers the sum with a message and a "try again" action, which asks anew. */
    private void showFeedback(final View root, boolean isShown) {
        View equation = root.findViewById(ParentalLockLayoutGenerator.EQUATION_VIEW_CONTAINER_ID);
        View feedback = root.findViewById(ParentalLockLayoutGenerator.FEEDBACK_MESSAGE_CONTAINER_ID);
        TextView message = (TextView) root.findViewById(ParentalLockLayoutGenerator.FEEDBACK_MESSAGE_TEXT_VIEW_ID);
        TextView action = (TextView) root.findViewById(ParentalLockLayoutGenerator.FEEDBACK_ACTION_TEXT_VIEW_ID);
        // Without both containers no feedback appears, so there is no try-again action to trigger
        // a new question either.
        if (equation == null || feedback == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps each container's space, so the layout does not shift
        // when the two swap.
        equation.setVisibility(isShown ? View.INVISIBLE : View.VISIBLE);
        feedback.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
        if (message != null) {
            message.setText(R.string.sdk_parental_lock_wrong_answer);
        }
        if (action != null) {
            action.setText(R.string.sdk_parental_lock_try_again);
            // Setting the listener again on every wrong answer replaces the previous one, so a
            // single tap runs a single reset.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFeedback(root, false);
                    newQuestion(root);
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // The listener hears onCloseDialog only after the dialog is actually dismissed, for every
        // dismissal that goes through this method.
        super.dismiss();
        if (mListener != null) {
            mListener.onCloseDialog();
        }
    }
}
