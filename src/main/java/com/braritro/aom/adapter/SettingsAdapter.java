/*
 * Supplies the four fixed rows of the settings list, each row being a single icon. The rows are
 * profile, push notification info, notifications and log out, in that order, both in the icon list
 * returned by getItem and in the switch that draws them.
 */
package com.braritro.aom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braritro.aom.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Integer> images;

    private Context context;

    public SettingsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // the icon of each row, as getView shows it
        images = new ArrayList<>(Arrays.asList(R.mipmap.profile_icon, R.mipmap.push_noti_info,
                R.mipmap.notification, R.mipmap.log_out));
    }

    @Override
    public int getCount() {
        // The row count is fixed at four, matching the four icons and the four cases in getView.
        return 4;
    }

    @Override
    public Integer getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.adapter_settings, parent, false);
            holder.ivSettingIcon = (ImageView) convertView.findViewById(R.id.ivSettingIcon);
            convertView.setTag(holder);

        } else {

            holder = (Holder) convertView.getTag();

        }
        // The icon is chosen by position on every call, so a recycled row always shows the icon of
        // its new position.
        switch (position) {

            case 0:
                holder.ivSettingIcon.setImageResource(R.mipmap.profile_icon);
                break;

            case 1:
                holder.ivSettingIcon.setImageResource(R.mipmap.push_noti_info);
                break;

            case 2:
                holder.ivSettingIcon.setImageResource(R.mipmap.notification);
                break;

            case 3:
                holder.ivSettingIcon.setImageResource(R.mipmap.log_out);
                break;
        }

        return convertView;
    }


    private class Holder {
        ImageView ivSettingIcon;
    }
}
