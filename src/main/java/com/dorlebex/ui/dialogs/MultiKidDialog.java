/*
 * Shows a kid picker dialog: a horizontally scrolling gallery of kids plus add-kid and exit
 * controls, each forwarding to listeners set afterwards. Deleted kids are filtered out of the list
 * when it is stored. The gallery is filled from _listItems only inside a runnable handed to
 * ViewUtils.whatToRunJustAfterViewIsDrawn, because it needs the container's measured width; once
 * it is filled, the optional completion listener is notified. refreshView rebuilds the whole
 * layout the same way and replaces the container and gallery fields, so a list set after the
 * gallery is built reaches the screen only through refreshView.
 */
package com.dorlebex.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.dorlebex.R;
import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.ui.infrastructure.ViewUtils;
import com.dorlebex.ui.views.IOnListItemClickListener;
import com.dorlebex.ui.views.MultiKidHorisontalView;

import java.util.ArrayList;

public class MultiKidDialog extends Dialog {

	private final Context _context;
	private HorizontalScrollView _dialogContainer;
	private MultiKidHorisontalView _kidsGallery;
	private IOnDialogViewCreateCompleted _onDialogViewCreateCompleted;
	private IOnExitButtonClickListener _onExitButtonClickListener;
	private IOnMultiKidDialogClickListener _onMultiKidDialogClickListener;
	/**
	 * Once setKidsList has run, this is always a fresh list holding only non-deleted kids, never
	 * the caller's own list.
	 */
	private ArrayList<Kid> _listItems;

	public MultiKidDialog(Context cotext, ArrayList<Kid> listItems) {
		super(cotext, R.style.Theme_Dialog_Translucent);
		this._context = cotext;
		// The list is stored before the layout exists; the deferred runnable reads this field when
		// it runs, not the constructor argument.
		setKidsList(listItems);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.multi_kid_dialog_layout, null, false);
		setContentView(layout);

		_dialogContainer = (HorizontalScrollView) layout.findViewById(R.id.multi_kid_dialog_container);

		_kidsGallery = (MultiKidHorisontalView) layout.findViewById(R.id.kids_horizontal_list_view);
		_kidsGallery.setOnListItemClickListener(new IOnListItemClickListener() {

			@Override
			public void onClick(Kid kid) {
				if (_onMultiKidDialogClickListener != null) {
					_onMultiKidDialogClickListener.onKidSelected(kid);
				}

			}
		});

		View addKid = layout.findViewById(R.id.add_child_text_view);
		addKid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_onMultiKidDialogClickListener != null) {
					_onMultiKidDialogClickListener.onAddKidClicked();
				}

			}
		});

		// getMeasuredWidth is zero until the container has been measured, so the width is read
		// inside this deferred runnable. For example, a container measured at 600 px gives the
		// gallery a 600 px items container.
		ViewUtils.whatToRunJustAfterViewIsDrawn(_dialogContainer, new Runnable() {

			@Override
			public void run() {
				_kidsGallery.setListContent(_listItems);
				_kidsGallery.setItemsContainerWidth(_dialogContainer.getMeasuredWidth());
				_kidsGallery.createView();

				// This fires after createView, so the completion listener must be set before the
				// runnable runs in order to be notified.
				if (_onDialogViewCreateCompleted != null) {
					_onDialogViewCreateCompleted.onCompleted();
				}
			}
		});

		ImageView exitDialog = (ImageView) layout.findViewById(R.id.exit_icon_dialog);
		exitDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_onExitButtonClickListener != null) {
					_onExitButtonClickListener.onClick();
				}

			}
		});

	}

	public void setOnExitButtonClickListener(IOnExitButtonClickListener onExitButtonClickListener) {
		this._onExitButtonClickListener = onExitButtonClickListener;
	}

	public void setOnMultiKidDialogClickListener(IOnMultiKidDialogClickListener onMultiKidDialogClickListener) {
		this._onMultiKidDialogClickListener = onMultiKidDialogClickListener;
	}

	public void setOnDialogViewCreateCompleted(IOnDialogViewCreateCompleted onDialogViewCreateCompleted) {
		this._onDialogViewCreateCompleted = onDialogViewCreateCompleted;
	}

	public void exit() {
		dismiss();
	}

	/**
	 * 
	 * @param listItems
	 *            - List of Kid objects
	 */
	public void setKidsList(ArrayList<Kid> listItems) {
		/* remove deleted kids from list */
		ArrayList<Kid> notDeletedKids = new ArrayList<Kid>();
		// listItems must be non-null and hold no null kids; for example, three kids with one
		// marked deleted leave two, in their original order.
		for (Kid kid : listItems) {
			if (kid.getIsDeleted() == false) {
				notDeletedKids.add(kid);
			}
		}
		this._listItems = notDeletedKids;
	}

	public void refreshView() {
		// setKidsList always assigns a new list, so after construction this check always passes.
		if (_listItems != null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.multi_kid_dialog_layout, null, false);
			// The freshly inflated layout starts with its views as declared, so an exit button
			// hidden earlier shows again after a refresh.
			setContentView(layout);

			_dialogContainer = (HorizontalScrollView) layout.findViewById(R.id.multi_kid_dialog_container);

			_kidsGallery = (MultiKidHorisontalView) layout.findViewById(R.id.kids_horizontal_list_view);
			_kidsGallery.setOnListItemClickListener(new IOnListItemClickListener() {

				@Override
				public void onClick(Kid kid) {
					if (_onMultiKidDialogClickListener != null) {
						_onMultiKidDialogClickListener.onKidSelected(kid);
					}

				}
			});

			View addKid = layout.findViewById(R.id.add_child_text_view);
			addKid.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_onMultiKidDialogClickListener != null) {
						_onMultiKidDialogClickListener.onAddKidClicked();
					}

				}
			});

			ViewUtils.whatToRunJustAfterViewIsDrawn(_dialogContainer, new Runnable() {

				@Override
				public void run() {
					_kidsGallery.setListContent(_listItems);
					_kidsGallery.setItemsContainerWidth(_dialogContainer.getMeasuredWidth());
					_kidsGallery.createView();

					if (_onDialogViewCreateCompleted != null) {
						_onDialogViewCreateCompleted.onCompleted();
					}
				}
			});

			ImageView exitDialog = (ImageView) layout.findViewById(R.id.exit_icon_dialog);
			exitDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_onExitButtonClickListener != null) {
						_onExitButtonClickListener.onClick();
					}

				}
			});

		}
	}

	/**
	 * The icon is looked up in the current content view, so after refreshView this must be called
	 * again to keep the button hidden.
	 */
	public void hideExitButton() {
		findViewById(R.id.exit_icon_dialog).setVisibility(View.GONE);
	}
	
	public void unHideExitButton() {
		findViewById(R.id.exit_icon_dialog).setVisibility(View.VISIBLE);
	}
}
