/*
 * Turns a list of ShareType entries into share_item rows for a chooser list, filling each row's
 * icon and caption from the entry's idImage and idName resource ids.
 */
package com.evvovo.qc.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovo.qc.R;

import java.util.List;

/**
 * One share_item row per ShareType, in list order, so a row's position is its TYPE_ value.
 */
public class ShareTypesListAdapter extends ArrayAdapter<ShareType> {

    public ShareTypesListAdapter(Context context, List<ShareType> shareTypes) {
        super(context, R.layout.share_item, shareTypes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one, and share_item is inflated only
        // otherwise; both fields are set again below, so a reused row never keeps an old icon or
        // caption.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.share_item, parent, false);
        }
        // getItem reads the list given to the constructor, so position 0 is that list's first
        // entry.
        ShareType shareType = getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon_item)).setImageResource(shareType.idImage);
        ((TextView) convertView.findViewById(R.id.text_item)).setText(shareType.idName);
        return convertView;
    }
}
