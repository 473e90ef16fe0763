/*
 * Shows the details and purchase plans for one ContentItem. onCreateView inflates the layout and
 * keeps its root. onViewCreated then finds the child views and creates the helper. After that,
 * each onResume and each configuration change calls loadContent, which copies the item's name,
 * provider and screenshot into the views and rebuilds the plan rows. The item comes in through
 * setContentItem and is drawn only on the next of those two callbacks, so it must be set before
 * the fragment resumes to appear at once.
 */
package com.dorlebex.ui.activities.main_activity.fragments.purchase_fragment;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;

public class PurchaseFragment extends BaseFragment{

    /**
     * The simple class name, "PurchaseFragment".
     */
    public static final String TAG = PurchaseFragment.class.getSimpleName();

    //Views to set
    private LinearLayout unlockItemsContainer;
    private TextView itemName;
    private TextView itemProviderName;
    private SimpleDraweeView topBigImageView;
    private LinearLayout statisticsInfoContainer;

    /**
     * Stored by onCreateView; every findViewById below reads it, so onCreateView must run before
     * initFragment.
     */
    private View mRootView;
    private PurchaseFragmentHelper mPurchaseFragmentHelper;

    /**
     * May stay null; loadContent then leaves the detail views as the layout defines them.
     */
    private ContentItem mContentItem;

    public PurchaseFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView = inflater.inflate( R.layout.purchase_fragment_layout, container, false );
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState );
        // Runs after onCreateView, so mRootView is already set when the views are looked up.
        initFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on every resume, so an item passed to setContentItem while paused shows up here.
        loadContent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged( newConfig );

        // The views are not inflated again here; the existing ones are refilled and the plan rows
        // rebuilt.
        loadContent();
    }

    protected void initFragment()
    {
        this.initPurchaseDetailsViews();
        this.initPurchaseFragmentHelper();
    }

    private void initPurchaseFragmentHelper() {

        mPurchaseFragmentHelper = new PurchaseFragmentHelper();
    }

    /**
     * Each cast assumes the id names a widget of that type in the layout; otherwise the cast
     * throws ClassCastException.
     */
    private void initPurchaseDetailsViews() {

        this.unlockItemsContainer = (LinearLayout)mRootView.findViewById( R.id.unlockItemsContainer );
        this.statisticsInfoContainer = (LinearLayout)mRootView.findViewById( R.id.statisticsInfoContainer );

        itemName = (TextView)mRootView.findViewById( R.id.PurchaseItemNameTextView );
        itemProviderName = (TextView)mRootView.findViewById( R.id.PurchaseProviderNameTextView );

        topBigImageView = (SimpleDraweeView)mRootView.findViewById( R.id.PurchaseBigThumbnailImageView );

    }

    /**
     * Only stores the item; nothing is redrawn until the next onResume or configuration change.
     */
    public void setContentItem( ContentItem contentItem )
    {
        mContentItem = contentItem;
    }

    private void loadContent() {

        if( mContentItem != null )
        {
            itemName.setText( mContentItem.getItemName() );
            itemProviderName.setText( mContentItem.getContentProviderName() );
            // SimpleDraweeView loads the image from this URI itself; the call only hands over the
            // address.
            topBigImageView.setImageURI( Uri.parse( mContentItem.getScreenShotUrl() ) );
        }

        // The plan rows are built even when no item is set.
        this.initPurchasePlans();

    }

    private void initPurchasePlans() {

        // Cleared first because this runs on every resume; without it, each call would add two
        // more rows.
        unlockItemsContainer.removeAllViews();
        // One params object serves both rows: full width, height of the content, centred
        // horizontally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        LayoutInflater layoutInflater = LayoutInflater.from( getActivity() );

        // With a null parent, attachToRoot has no effect and the XML root's layout params are
        // dropped, so addView below supplies them.
        View purchasePlanItemView = layoutInflater.inflate( R.layout.purchase_purchase_plan_item_layout, null , true );

        TextView purchasePlanName = (TextView)purchasePlanItemView.findViewById( R.id.purchasePlanName );
        purchasePlanName.setText( "Unlock game" );

        TextView purchasePlanDetails = (TextView)purchasePlanItemView.findViewById( R.id.purchasePlanDetails );
        purchasePlanDetails.setText( "For a whole month" );


        TextView purchasePlanPrice = (TextView)purchasePlanItemView.findViewById( R.id.purchasePlanPrice );
        purchasePlanPrice.setText( "5" );

        unlockItemsContainer.addView( purchasePlanItemView , layoutParams );

        // Inflated separately so that findViewById resolves ids inside this row and not the first
        // one.
        View purchasePlanItemView2 = layoutInflater.inflate( R.layout.purchase_purchase_plan_item_layout, null , true );

        TextView purchasePlanName2 = (TextView)purchasePlanItemView2.findViewById( R.id.purchasePlanName );
        purchasePlanName2.setText( "Unlock All games" );

        TextView purchasePlanDetails2 = (TextView)purchasePlanItemView2.findViewById( R.id.purchasePlanDetails );
        purchasePlanDetails2.setText( "For a month" );


        TextView purchasePlanPrice2 = (TextView)purchasePlanItemView2.findViewById( R.id.purchasePlanPrice );
        purchasePlanPrice2.setText( "150" );

        // After this the container holds exactly two rows.
        unlockItemsContainer.addView( purchasePlanItemView2 , layoutParams );
    }
}
