/*
 * Builds one row view per purchase plan and serves as the single click listener for every row's
 * buy button. Each button carries its plan as its view tag. A click reads the tag back and passes
 * the plan to PremiumPlansAdapterListener after a 100 delay on the view's queue.
 */
package com.dorlebex.ui.custom_views.premium_plans_container_view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.app.data_infrastructure.PremiumPurchasePlan;
import com.dorlebex.lib.util.FontManagerUtil;

public class PremiumPlansContainerViewHelper implements View.OnClickListener {

	private PremiumPlansAdapterListener mPremiumPlansAdapterListener;

	public PremiumPlansContainerViewHelper(final PremiumPlansAdapterListener pPremiumPlansAdapterListener) {
		this.mPremiumPlansAdapterListener = pPremiumPlansAdapterListener;
	}

	@Override
	public void onClick(final View pView) {
		// The listener call is posted 100 later on the clicked view's queue instead of running
		// inside the click.
		pView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPremiumPlansAdapterListener != null) {
					// The tag is the plan stored by createPremiumPlanItem, so the cast holds for
					// buttons made there.
					PremiumPurchasePlan premiumPurchasePlan = (PremiumPurchasePlan) pView.getTag();
					mPremiumPlansAdapterListener.onPremiumPlanClick(premiumPurchasePlan);
				}
			}
		}, 100);
	}

	public View createPremiumPlanItem(final Context pContext, final PremiumPurchasePlan pPremiumPurchasePlan) {
		final String priceTextFormat = pContext.getString(R.string.UnlockItemViewPriceText);

		View view = LayoutInflater.from(pContext).inflate(R.layout.premium_plan_item_layout, null, false);
		ViewHolder viewHolder = new ViewHolder(view, pContext);

		viewHolder.mDetailsTextView.setText(pPremiumPurchasePlan.getDetails());

		viewHolder.mBuyButton.setText(String.format(priceTextFormat, pPremiumPurchasePlan.getPrice()));
		viewHolder.mBuyButton.setText(pPremiumPurchasePlan.getPrice());
		// One helper instance serves as the listener for all rows; the tag on the next line tells
		// them apart.
		viewHolder.mBuyButton.setOnClickListener(this);
		viewHolder.mBuyButton.setTag(pPremiumPurchasePlan);

		return view;
	}

	public interface PremiumPlansAdapterListener {

		/**
		 * Call back when premium plan item was clicked
		 *
		 * @param pPremiumPurchasePlan
		 *            Premium plan
		 */
		void onPremiumPlanClick(PremiumPurchasePlan pPremiumPurchasePlan);
	}

	/**
	 * Finds a row's details text and buy button and gives both the bold Dosis font.
	 */
	public class ViewHolder {
		private View mRootView;
		private TextView mDetailsTextView;
		private Button mBuyButton;

		public ViewHolder(View pView, Context pContext) {
			mRootView = pView;

			mDetailsTextView = (TextView) mRootView.findViewById(R.id.PremiumPlanDetailsTextView);
			mBuyButton = (Button) mRootView.findViewById(R.id.BuyButton);

			Typeface typeface = FontManagerUtil.getFont(pContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());

			mDetailsTextView.setTypeface(typeface);
			mBuyButton.setTypeface(typeface);
		}
	}
}
