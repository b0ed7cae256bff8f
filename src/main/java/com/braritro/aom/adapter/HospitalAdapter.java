/*
 * Supplies the rows of a hospital list, one per Hospital in the given list. The list is held by
 * reference, so changes the caller makes to it show up after the adapter is notified. Each row
 * shows the name, drawn red for an "other" entry and grey-backed when selected.
 */
package com.braritro.aom.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braritro.aom.R;
import com.braritro.aom.models.Hospital;

import java.util.ArrayList;

public class HospitalAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The empty initial list is always replaced by the constructor argument, so a null argument
     * makes getCount fail.
     */
    private ArrayList<Hospital> hospitalList = new ArrayList<>();
    private Context context;

    public HospitalAdapter(Context context, ArrayList<Hospital> hospitalList) {
        this.context = context;
        this.hospitalList = hospitalList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return hospitalList.size();
    }

    @Override
    public Object getItem(int position) {
        return hospitalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_hospital, parent, false);
            holder = new ViewHolder();
            holder.tvHospitalName = (TextView) convertView.findViewById(R.id.tvHospitalName);
            holder.llMain = (LinearLayout) convertView.findViewById(R.id.llMain);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set a colour because recycled rows keep the colours of the hospital they
        // showed before.
        if (hospitalList.get(position).getOther()) {
            holder.tvHospitalName.setTextColor(ContextCompat.getColor(context, R.color.color_red));
        } else {
            holder.tvHospitalName.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // The selected row gets a grey background and every other row white, which again clears
        // any colour left on a reused view.
        if (hospitalList.get(position).getSelected()) {
            holder.llMain.setBackgroundColor(ContextCompat.getColor(context, R.color.circle_gray));
        } else {
            holder.llMain.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        holder.tvHospitalName.setText(hospitalList.get(position).getName());
        return convertView;
    }


    private class ViewHolder {
        TextView tvHospitalName;
        LinearLayout llMain;
    }
}
