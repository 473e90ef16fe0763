/*
 * Builds a parental-lock dialog entirely in code: a translucent full-screen backdrop holding a
 * margined card. The card holds a top-right close button and an icon-and-title row with an
 * underline. Below those come a message, then an area where an equation with four round answer
 * buttons and a hidden feedback block are stacked in the same place. Each call gives the key views
 * fresh ids from Utils.generateViewId and stores them in the static fields. Callers can then find
 * those views with findViewById on the returned view, but only after this method has run. baseSize
 * scales the close button and the answer circles.
 */
package com.dorlebex.sdk.api.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.CloseButtonView;

class ParentalLockLayoutGenerator
{

    /**
     * Every id field is zero until generateParentalLockView runs. Each call overwrites them with
     * new ids, so they match only the most recently generated hierarchy.
     */
    static int ANIMATABLE_VIEW;

    static int PARENTAL_CARDVIEW_ID;

    static int PARENTAL_DIALOG_TITLE_ID;
    static int PARENTAL_LOCK_DIALOG_MESSAGE_TEXTVIEW_ID;
    static int EXIT_BUTTON_ID;

    /**
     * Id of the RelativeLayout in which the equation-and-answers block and the feedback block
     * overlay each other.
     */
    static int INNER_VIEW_CONTAINER_ID;

    /**
     * This container is added INVISIBLE, so it only shows once its visibility is changed through
     * this id.
     */
    static int FEEDBACK_MESSAGE_CONTAINER_ID;
    static int FEEDBACK_MESSAGE_TEXT_VIEW_ID;
    static int FEEDBACK_ACTION_TEXT_VIEW_ID;

    /**
     * Id of the vertical LinearLayout that holds the equation row above the answers row.
     */
    static int EQUATION_VIEW_CONTAINER_ID;

    static int EQUATION_TEXT_VIEW_ID;
    static int ANSWER_1_TEXT_VIEW_ID;
    static int ANSWER_2_TEXT_VIEW_ID;
    static int ANSWER_3_TEXT_VIEW_ID;
    static int ANSWER_4_TEXT_VIEW_ID;

    /**
     * Returns the outer backdrop, not the card. baseSize is a pixel size; for example, baseSize
     * 1020 gives 1020 / 17 = 60 for the close button's width and height, and 1020 / 5 = 204 px
     * answer circles. Integer division means a baseSize below 17 gives a zero-sized close button.
     */
    public static View generateParentalLockView(Context context, int baseSize)
    {

        //MAIN VIEW CONTAINER //
        //1.0 CREATE MAIN CONTAINER
        RelativeLayout mainContainer = new RelativeLayout(context);
        //1.1 SET MAIN CONTAINER BACKGROUND TRANSLUCENT BLACK
        mainContainer.setBackgroundColor(Color.parseColor("#50000000"));

        // With full width, wrapped height and CENTER_IN_PARENT, the card wrapper sits vertically
        // centred on the backdrop.
        RelativeLayout.LayoutParams mainContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        FrameLayout rootLayout = new FrameLayout(context);
        // The FrameLayout wrapper carries ANIMATABLE_VIEW, so a lookup by that id returns the card
        // together with its 10dp margins, separately from the backdrop.
        ANIMATABLE_VIEW = Utils.generateViewId();
        rootLayout.setId(ANIMATABLE_VIEW);
        mainContainer.addView(rootLayout, mainContainerParams);

        /************** PARENTAL LOCK CARD VIEW ***************/
        DorlebexCardView parentalCardView = new DorlebexCardView(context);
        PARENTAL_CARDVIEW_ID = Utils.generateViewId();
        parentalCardView.setId(PARENTAL_CARDVIEW_ID);


        int marginCardView = Utils.dpTOpx(context, 10);
        FrameLayout.LayoutParams parentalCardViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentalCardViewParams.setMargins(marginCardView, marginCardView, marginCardView, marginCardView);
        rootLayout.addView(parentalCardView, parentalCardViewParams);


        // A RelativeLayout inside the card lets the close button overlap the top-right corner of
        // the vertical content, which a LinearLayout alone would not allow.
        RelativeLayout relativeParant = new RelativeLayout(context);
        FrameLayout.LayoutParams relativeParantParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentalCardView.addView(relativeParant, relativeParantParams);


        /**** LINEAR LAYOUT IN CARD VIEW ****/
        LinearLayout linearLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParant.addView(linearLayout, linearLayoutParams);

        //VERTICAL ORIENTATION
        linearLayout.setOrientation(LinearLayout.VERTICAL);


        //CENTER LINEAR LAYOUT
        linearLayout.setGravity(Gravity.CENTER);



        /********** CLOSE BUTTON INSIDE CARD VIEW ***************/
        int btnWidth = baseSize / 17;

        //CREATE BUTTON
        CloseButtonView btnCloseDialog = new CloseButtonView(context, btnWidth, btnWidth, Color.parseColor("#ffffff"));

        EXIT_BUTTON_ID = Utils.generateViewId();
        btnCloseDialog.setId(EXIT_BUTTON_ID);

        //ADD LAYOUT PARAMS
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no vertical rule the button sits at the top. Because it is added after
        // linearLayout, it is drawn above it.
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnParams.setMargins(0, Utils.dpTOpx(context, 5), Utils.dpTOpx(context, 5), 0); //top 5dp, right 5dp
        relativeParant.addView(btnCloseDialog, btnParams);


        // CREATE CENTRAL ICON AND TEXT LAYOUT //
        LinearLayout linearLayoutInLinearLayout = new LinearLayout(context);
        // Horizontal row: the lock icon on the left, then the title.
        linearLayoutInLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutInLinearLayout.setGravity(Gravity.CENTER);


        ImageView icContentLock = new ImageView(context);


        LinearLayout.LayoutParams icContentLockParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        linearLayoutInLinearLayout.addView(icContentLock, icContentLockParams);


        //TITLE TEXTVIEW
        TextView tvParentalDialogTitle = new TextView(context);

        PARENTAL_DIALOG_TITLE_ID = Utils.generateViewId();
        tvParentalDialogTitle.setId(PARENTAL_DIALOG_TITLE_ID);


        tvParentalDialogTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        // Equal min and max lines make the title always take two lines of height, so one-line and
        // two-line titles leave the layout below in the same place.
        tvParentalDialogTitle.setMaxLines(2);
        tvParentalDialogTitle.setMinLines(2);


        tvParentalDialogTitle.setTextColor(Color.WHITE);
        tvParentalDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

        LinearLayout.LayoutParams tvParentalDialogTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 10dp left margin is the gap between the icon and the title.
        tvParentalDialogTitleParams.setMargins(Utils.dpTOpx(context, 10), 0, 0, 0);

        linearLayoutInLinearLayout.addView(tvParentalDialogTitle, tvParentalDialogTitleParams);


        ////////////////////////////////////////

        LinearLayout.LayoutParams linearLayoutInLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(linearLayoutInLinearLayout, linearLayoutInLinearLayoutParams);


        //UNDERLINE VIEW
        int widthLineUnder_title = 1;
        View underLineTitle = new View(context);

        underLineTitle.setBackgroundColor(Color.parseColor("#86e6fc"));

        // The 1 dp value is used as the underline's height in px. Its width fills the parent minus
        // 5dp on each side.
        LinearLayout.LayoutParams lineUnderTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpTOpx(context, widthLineUnder_title));
        lineUnderTitleParams.setMargins(Utils.dpTOpx(context, 5), 0, Utils.dpTOpx(context, 5), 0); //left and right - 5dp

        linearLayout.addView(underLineTitle, lineUnderTitleParams);


        ///////////// MESSAGE INSIDE CARD VIEW ///
        TextView tvParentalLockDialogMessage = new TextView(context);

        PARENTAL_LOCK_DIALOG_MESSAGE_TEXTVIEW_ID = Utils.generateViewId();
        tvParentalLockDialogMessage.setId(PARENTAL_LOCK_DIALOG_MESSAGE_TEXTVIEW_ID);


        tvParentalLockDialogMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        // Bottom padding is 0dp, so the equation area's own margins set the gap below the message.
        tvParentalLockDialogMessage.setPadding(Utils.dpTOpx(context, 20), Utils.dpTOpx(context, 10), Utils.dpTOpx(context, 20), Utils.dpTOpx(context, 0));


        tvParentalLockDialogMessage.setTextColor(Color.WHITE);
        tvParentalLockDialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);

        LinearLayout.LayoutParams tvParentalLockDialogMessageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        linearLayout.addView(tvParentalLockDialogMessage, tvParentalLockDialogMessageParams);

        /// EQUATION CONTAINER /////////
        RelativeLayout equationContainer = new RelativeLayout(context);
        // The equation block and the feedback block are both added here with MATCH_PARENT, so they
        // occupy the same area.
        INNER_VIEW_CONTAINER_ID = Utils.generateViewId();
        equationContainer.setId(INNER_VIEW_CONTAINER_ID);
        LinearLayout.LayoutParams equationContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // No top margin, so the equation area starts right under the message; the sides and bottom
        // are inset 15dp.
        equationContainerParams.setMargins(Utils.dpTOpx(context, 15), 0, Utils.dpTOpx(context, 15), Utils.dpTOpx(context, 15));
        linearLayout.addView(equationContainer, equationContainerParams);

        /// EQUATION CONTAINER ///
        LinearLayout equationAndAnswersLinearContainer = new LinearLayout(context);
        // The vertical stack puts the equation row over the answers row.
        equationAndAnswersLinearContainer.setOrientation(LinearLayout.VERTICAL);
        EQUATION_VIEW_CONTAINER_ID = Utils.generateViewId();
        equationAndAnswersLinearContainer.setId(EQUATION_VIEW_CONTAINER_ID);


        LinearLayout equationLinear = new LinearLayout(context);
        equationLinear.setGravity(Gravity.CENTER);
        equationLinear.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout answersLinear = new LinearLayout(context);
        answersLinear.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout.LayoutParams equationLinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Both rows use the same height spec and weight 1, so they split the container's height
        // equally.
        equationLinearParams.weight = 1f;
        equationAndAnswersLinearContainer.addView(equationLinear, equationLinearParams);

        LinearLayout.LayoutParams answersLinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        answersLinearParams.weight = 1f;
        // The answers row is inset 20dp on each side relative to the equation row.
        answersLinearParams.setMargins(Utils.dpTOpx(context, 20), 0, Utils.dpTOpx(context, 20), 0);
        equationAndAnswersLinearContainer.addView(answersLinear, answersLinearParams);

        equationContainer.addView(equationAndAnswersLinearContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //answer linear
        LinearLayout answer1LinearLayout = new LinearLayout(context);
        answer1LinearLayout.setGravity(Gravity.CENTER);

        LinearLayout answer2LinearLayout = new LinearLayout(context);
        answer2LinearLayout.setGravity(Gravity.CENTER);

        LinearLayout answer3LinearLayout = new LinearLayout(context);
        answer3LinearLayout.setGravity(Gravity.CENTER);

        LinearLayout answer4LinearLayout = new LinearLayout(context);
        answer4LinearLayout.setGravity(Gravity.CENTER);

        // One LayoutParams instance is shared by all four answer cells. Weight 1 on each gives
        // four equal-width quarters, and any later change to this object affects every cell.
        LinearLayout.LayoutParams answerLinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        answerLinearParams.weight = 1f;

        answersLinear.addView(answer1LinearLayout, answerLinearParams);
        answersLinear.addView(answer2LinearLayout, answerLinearParams);
        answersLinear.addView(answer3LinearLayout, answerLinearParams);
        answersLinear.addView(answer4LinearLayout, answerLinearParams);

        /******* EQUATION INSIDE CARD VIEW ****/
        TextView tvEquation = new TextView(context);

        EQUATION_TEXT_VIEW_ID = Utils.generateViewId();
        tvEquation.setId(EQUATION_TEXT_VIEW_ID);


        tvEquation.setGravity(Gravity.CENTER);
        // Single line keeps the equation from wrapping and changing the row's height.
        tvEquation.setSingleLine(true);

        tvEquation.setTextColor(Color.WHITE);
        tvEquation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 44);

        equationLinear.addView(tvEquation);

        /*******  ANSWERS  ****/
        ShapeDrawable circleBG = new ShapeDrawable();
        // This one ShapeDrawable is the background of all four answers, so a paint change on it
        // shows on every answer.
        circleBG.setShape(new OvalShape());
        circleBG.getPaint().setColor(Color.WHITE);

        // This instance is also shared by the four answer TextViews. Its WRAP_CONTENT/MATCH_PARENT
        // sizes are replaced below.
        LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        int tvA_circleTopAndBottomMargin = Utils.dpTOpx(context, 10);

        // Despite the variable name, the 10dp margin is applied on all four sides of each circle.
        circleParams.setMargins(tvA_circleTopAndBottomMargin, tvA_circleTopAndBottomMargin, tvA_circleTopAndBottomMargin, tvA_circleTopAndBottomMargin);
        circleParams.gravity = Gravity.CENTER;
        // Width and height are equal, so OvalShape draws a circle; for example, baseSize 500 gives
        // a 100 x 100 px circle.
        circleParams.height = circleParams.width = baseSize / 5;

        TextView tvAnswerOne = new TextView(context);

        ANSWER_1_TEXT_VIEW_ID = Utils.generateViewId();
        tvAnswerOne.setId(ANSWER_1_TEXT_VIEW_ID);
        tvAnswerOne.setSingleLine(true);
        tvAnswerOne.setTextColor(Color.BLACK);
        tvAnswerOne.setGravity(Gravity.CENTER);

        tvAnswerOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);


        // View.setBackground exists only from API 16 (JELLY_BEAN); older versions need the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            tvAnswerOne.setBackground(circleBG);
        } else
        {
            tvAnswerOne.setBackgroundDrawable(circleBG);
        }

        // The cells were added in order 1 to 4, so ANSWER_1 to ANSWER_4 run left to right.
        answer1LinearLayout.addView(tvAnswerOne, circleParams);

        TextView tvAnswerTwo = new TextView(context);

        ANSWER_2_TEXT_VIEW_ID = Utils.generateViewId();
        tvAnswerTwo.setId(ANSWER_2_TEXT_VIEW_ID);


        tvAnswerTwo.setSingleLine(true);

        tvAnswerTwo.setGravity(Gravity.CENTER);
        tvAnswerTwo.setTextColor(Color.BLACK);
        tvAnswerTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            tvAnswerTwo.setBackground(circleBG);
        } else
        {
            tvAnswerTwo.setBackgroundDrawable(circleBG);
        }
        answer2LinearLayout.addView(tvAnswerTwo, circleParams);

        TextView tvAnswerThree = new TextView(context);

        ANSWER_3_TEXT_VIEW_ID = Utils.generateViewId();
        tvAnswerThree.setId(ANSWER_3_TEXT_VIEW_ID);

        tvAnswerThree.setGravity(Gravity.CENTER);

        tvAnswerThree.setSingleLine(true);

        tvAnswerThree.setTextColor(Color.BLACK);
        tvAnswerThree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            tvAnswerThree.setBackground(circleBG);
        } else
        {
            tvAnswerThree.setBackgroundDrawable(circleBG);
        }

        answer3LinearLayout.addView(tvAnswerThree, circleParams);

        TextView tvAnswerFour = new TextView(context);

        ANSWER_4_TEXT_VIEW_ID = Utils.generateViewId();
        tvAnswerFour.setId(ANSWER_4_TEXT_VIEW_ID);

        tvAnswerFour.setGravity(Gravity.CENTER);

        tvAnswerFour.setSingleLine(true);

        tvAnswerFour.setTextColor(Color.BLACK);
        tvAnswerFour.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            tvAnswerFour.setBackground(circleBG);
        } else
        {
            tvAnswerFour.setBackgroundDrawable(circleBG);
        }

        // The last answer uses the same shared drawable and params as the other three, so all four
        // circles match in size and colour.
        answer4LinearLayout.addView(tvAnswerFour, circleParams);


        /**** HELPER MESSAGE BLOCK INSIDE CARD VIEW - WRONG ANSWER OR FEEDBACK REPORT BLOCK ****/
        RelativeLayout wrongAnswerHelperMessageContainer = new RelativeLayout(context);

        // Its top padding of 20dp pushes the feedback text down inside the area it shares with the
        // equation.
        FEEDBACK_MESSAGE_CONTAINER_ID = Utils.generateViewId();
        wrongAnswerHelperMessageContainer.setId(FEEDBACK_MESSAGE_CONTAINER_ID);


        //PADDINGS
        wrongAnswerHelperMessageContainer.setPadding(Utils.dpTOpx(context, 10), Utils.dpTOpx(context, 20), Utils.dpTOpx(context, 10), Utils.dpTOpx(context, 5));

        //MESSAGE TEXT VIEW (CENTER)
        TextView tvWrongAnswerHelperMessage = new TextView(context);

        // The centred feedback text is identified by this id; single-line, so long text is cut
        // rather than wrapped.
        FEEDBACK_MESSAGE_TEXT_VIEW_ID = Utils.generateViewId();
        tvWrongAnswerHelperMessage.setId(FEEDBACK_MESSAGE_TEXT_VIEW_ID);


        tvWrongAnswerHelperMessage.setGravity(Gravity.CENTER);
        tvWrongAnswerHelperMessage.setSingleLine(true);


        tvWrongAnswerHelperMessage.setTextColor(Color.WHITE);
        tvWrongAnswerHelperMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);


        RelativeLayout.LayoutParams tvWrongAnswerHelperMessageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only horizontal centring is set, so the message sits at the top of the padded container.
        tvWrongAnswerHelperMessageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvWrongAnswerHelperMessageParams.setMargins(Utils.dpTOpx(context, 10), 0, Utils.dpTOpx(context, 10), 0);

        wrongAnswerHelperMessageContainer.addView(tvWrongAnswerHelperMessage, tvWrongAnswerHelperMessageParams);

        //ACTION TEXT VIEW (BOTTOM RIGHT)
        TextView tvSendMail = new TextView(context);

        FEEDBACK_ACTION_TEXT_VIEW_ID = Utils.generateViewId();
        tvSendMail.setId(FEEDBACK_ACTION_TEXT_VIEW_ID);


        tvSendMail.setGravity(Gravity.CENTER);

        tvSendMail.setTextColor(Color.WHITE);
        tvSendMail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);


        RelativeLayout.LayoutParams tvSendMailParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The action text anchors to the bottom-right, independent of the message above it, with a
        // 10dp right margin.
        tvSendMailParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvSendMailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        tvSendMailParams.setMargins(0, 0, Utils.dpTOpx(context, 10), 0);

        wrongAnswerHelperMessageContainer.addView(tvSendMail, tvSendMailParams);


        // This is added after the equation block in the same RelativeLayout, so it is drawn over
        // it when visible.
        equationContainer.addView(wrongAnswerHelperMessageContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // INVISIBLE rather than GONE keeps the block measured, so showing it later does not resize
        // the card.
        wrongAnswerHelperMessageContainer.setVisibility(View.INVISIBLE);


        // Callers get the whole backdrop; the card, answers and feedback views are reached through
        // the static ids.
        return mainContainer;
    }
}
