/*
 * Supplies the rows of a staff list, each showing a name and designation. It works in two modes:
 * with a list it shows one row per Staff, and with a list of null it shows the single Staff given
 * to the constructor as one row.
 */
package com.braritro.aom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritro.aom.R;
import com.braritro.aom.models.Staff;

import java.util.ArrayList;

public class StaffListAdapter extends BaseAdapter {
    /**
     * A single staff member; when non-null it is what every row shows, even when a list was also
     * given.
     */
    private Staff staff;

    private LayoutInflater inflater;

    private ArrayList<Staff> staffList;

    public StaffListAdapter(Context context, ArrayList<Staff> staffList, Staff staff) {
        this.staffList = staffList;
        inflater = LayoutInflater.from(context);
        this.staff = staff;
    }

    @Override
    public int getCount() {
        // A null list counts as one row, so the single staff member still appears.
        if (staffList != null)
            return staffList.size();
        else return 1;
    }

    @Override
    public Staff getItem(int position) {
        if (staffList != null)
            return staffList.get(position);
        else return staff;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The new holder is replaced by the tag of a reused view, so it is used only when a row is
        // first inflated.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_staff_list, parent, false);
            holder.tvStaffName = (TextView) convertView.findViewById(R.id.tvStaffName);
            holder.tvDesignation = (TextView) convertView.findViewById(R.id.tvDesignation);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The single staff member takes priority over the list, so each row shows the list entry
        // only when no single staff member was given.
        if (staff == null) {
            holder.tvDesignation.setText(staffList.get(position).getDesignation());
            holder.tvStaffName.setText(staffList.get(position).getName());
        } else {
            holder.tvDesignation.setText(staff.getDesignation());
            holder.tvStaffName.setText(staff.getName());
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvStaffName, tvDesignation;
    }
}
