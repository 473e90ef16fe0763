/*
 * Shows a titled list of options, each row with a text and an icon, and reports the clicked
 * position through a DialogInterface.OnClickListener. The constructor builds the list from two
 * parallel arrays and shows the dialog at once. The listener is set afterwards and read at click
 * time. The inner adapter binds option i to row i. openDialog and closeDialog act only when the
 * showing state changes and the Activity is not finishing.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlebex.R;

public class ChooseOptionDialog extends BaseDialog {
    /**
     * Cast to Activity in openDialog and closeDialog, so it must be an Activity context.
     */
    private Context mContext;
    private ListView _optionsDialogListView = null;
    private DialogInterface.OnClickListener _onClickListener = null;

    public ChooseOptionDialog(Context context, String[] chooseOptionArr,
                              Drawable[] chooseOptionIconArr,
                              String title) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.choose_option_dialog_layout, null);

        _optionsDialogListView = (ListView) layout.findViewById(R.id.choose_option_list_view);
        _optionsDialogListView.setAdapter(new ChooseOptionItemAdapter(context, chooseOptionArr, chooseOptionIconArr));
        _optionsDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Clicks before a listener is set are ignored; the dialog is not dismissed here,
                // so the listener must close it if needed.
                if (_onClickListener != null) {
                    _onClickListener.onClick(ChooseOptionDialog.this, pos);
                }
            }
        });

        setTitle(title);
        setContentView(layout);
        // Shows the dialog directly, so it is visible once construction returns; a later
        // openDialog finds it showing and does nothing.
        show();
    }

    /**
     * Can be called after the dialog is already visible, because the item click handler reads the
     * field on each click.
     */
    public void setOnItemClickListener(DialogInterface.OnClickListener onClickListener) {
        _onClickListener = onClickListener;
    }

    @Override
    public void openDialog() {
        if (!isShowing() && !((Activity)mContext).isFinishing()) {
            super.openDialog();
        }
    }

    @Override
    public void closeDialog() {
        if (isShowing() && !((Activity)mContext).isFinishing()) {
            super.closeDialog();
        }
    }

    /**
     * The option and icon arrays are parallel. The count comes from the options alone, so the icon
     * array must be at least as long or getView throws ArrayIndexOutOfBoundsException.
     */
    public class ChooseOptionItemAdapter extends BaseAdapter {
        private ImageView _iconImageView = null;
        private TextView _titleTextView = null;
        private String[] _options;
        private Drawable[] _icons;
        private Context _context;

        public ChooseOptionItemAdapter(Context context, String[] chooseOptionArr,
                                       Drawable[] chooseOptionIconArr) {
            super();
            _context = context;
            _options = chooseOptionArr;
            _icons = chooseOptionIconArr;
        }

        @Override
        public int getCount() {
            return _options.length;
        }

        @Override
        public Object getItem(int i) {
            return _options[i];
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply its position.
            return i;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A recycled row view is reused as is; a new one is inflated only when none is passed
            // in.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.choose_option_dialog_item, null);
            }

            // These fields are overwritten on every call, so they always hold the views of the
            // most recently bound row.
            _iconImageView = (ImageView) convertView.findViewById(R.id.option_icon);
            _titleTextView = (TextView) convertView.findViewById(R.id.option_title);
            _titleTextView.setText(_options[pos]);
            _iconImageView.setImageDrawable(_icons[pos]);
            return convertView;
        }
    }


}
