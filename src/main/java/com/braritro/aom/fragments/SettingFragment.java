/*
 * Shows the settings list and turns a tapped row's position into a call on the hosting activity,
 * so the row order here must match the order SettingsAdapter lists.
 */
package com.braritro.aom.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braritro.aom.BaseActivity;
import com.braritro.aom.R;
import com.braritro.aom.adapter.SettingsAdapter;

/**
 * The settings menu: profile, notification settings and language, notifications, log out.
 */
public class SettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        ListView lvSetting = (ListView) view.findViewById(R.id.lvSetting);
        lvSetting.setAdapter(new SettingsAdapter(activity));
        lvSetting.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is the row index: 0 profile, 1 language, 2 notifications, 3 log out; any other
        // position is ignored.
        switch (position) {
            case 0:
                activity.loadProfileFragment();
                break;
            case 1:
                activity.loadLanguageFragment();
                break;
            case 2:
                activity.loadNotificationFragment();
                break;
            case 3:
                // A checked-in user is checked out first; the toggle's reply then logs out.
                if (BaseActivity.pHelper.getIsOnline() == 1) {
                    activity.changeToggle();
                } else {
                    // Any stored online value other than 1 logs out at once, with no toggle
                    // request.
                    activity.logout();
                }
                break;
        }
    }
}
