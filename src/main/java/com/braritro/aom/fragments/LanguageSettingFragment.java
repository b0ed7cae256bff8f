/*
 * Shows a row of language flags and four notification checkboxes, and keeps both in step with
 * stored and server-side settings. On view creation it builds the flag row from a fixed list of
 * drawables and requests the current notification flags through HttpRequester. Each response comes
 * back to onTaskCompleted, which tells the two requests apart by service code. Tapping a checkbox
 * posts all four states and, on success, fetches them again, so the boxes show what was parsed
 * into MapActivity.pHelper. Tapping a different flag changes the locale, stores the code in
 * pHelper and restarts the hosting activity.
 */
package com.braritro.aom.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braritro.aom.MapActivity;
import com.braritro.aom.R;
import com.braritro.aom.parse.HttpRequester;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LanguageSettingFragment extends BaseFragment implements View.OnClickListener {

    private static final String GET_NOTIFICATION_SETTING_URL = "https://api.example/public/user_push_get";
    private static final String UPDATE_NOTIFICATION_SETTING_URL = "https://api.example/public/user_push";
    /**
     * Service codes handed to HttpRequester and returned in onTaskCompleted, so the fetch response
     * and the update response take different branches.
     */
    private static final int GET_NOTIFICATION_SETTING = 13;
    private static final int UPDATE_NOTIFICATION_SETTING = 14;

    private LinearLayout llLanguage;
    private ImageView ivAppLanguage;
    private CheckBox cbOperationStatus, cbAccidentScene, cbGlassOnline, cbMonitorOnline;
    /**
     * Flag drawable ids in a fixed order; an index here is the same position used by the flag
     * click switch and by the current-language switch, so all three must stay in the same order.
     */
    ArrayList<Integer> arrayLanguageList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language_settings, container, false);
        view.findViewById(R.id.ivBack).setOnClickListener(this);
        llLanguage = (LinearLayout) view.findViewById(R.id.llLanguage);
        ivAppLanguage = (ImageView) view.findViewById(R.id.ivAppLanguage);

        cbOperationStatus = (CheckBox) view.findViewById(R.id.cbOperationStatus);
        cbOperationStatus.setOnClickListener(this);

        cbAccidentScene = (CheckBox) view.findViewById(R.id.cbAccidentScene);
        cbAccidentScene.setOnClickListener(this);

        cbGlassOnline = (CheckBox) view.findViewById(R.id.cbGlassOnline);
        cbGlassOnline.setOnClickListener(this);

        cbMonitorOnline = (CheckBox) view.findViewById(R.id.cbMonitorOnline);
        cbMonitorOnline.setOnClickListener(this);

        // The views above must be assigned first, because setLanguageInArray fills llLanguage and
        // ivAppLanguage, and the fetch response later writes into the checkboxes through setData.
        setLanguageInArray();
        getNotificationSetting();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                activity.loadSettingFragment();
                break;
            case R.id.cbOperationStatus:
                updateNotificationSetting();
                break;
            case R.id.cbAccidentScene:
                updateNotificationSetting();
                break;
            case R.id.cbGlassOnline:
                updateNotificationSetting();
                break;
            case R.id.cbMonitorOnline:
                updateNotificationSetting();
                break;
        }
    }

    /**
     * Copies the flags held in pHelper into the checkboxes. It runs after every fetch response,
     * even a failed one, so the boxes fall back to whatever pHelper last held rather than the
     * user's unsaved taps.
     */
    private void setData(){
        cbOperationStatus.setChecked(MapActivity.pHelper.getISStatusNotification());
        cbAccidentScene.setChecked(MapActivity.pHelper.getISAccidentNotification());
        cbGlassOnline.setChecked(MapActivity.pHelper.getISGlassOnlineNotification());
        cbMonitorOnline.setChecked(MapActivity.pHelper.getISMonitorOnlineNotification());
    }

    private void setLanguageInArray() {
        arrayLanguageList = new ArrayList<>();
        arrayLanguageList.add(R.mipmap.english_flag);
        arrayLanguageList.add(R.mipmap.thai_flag);
        arrayLanguageList.add(R.mipmap.chaina_flag);
        arrayLanguageList.add(R.mipmap.japan_flag);
        arrayLanguageList.add(R.mipmap.india_flag);

        // Clearing first makes child index i match list index i, which the getChildAt lookups at
        // the end rely on. A stored code outside the five cases leaves the header flag as it was
        // and every row visible.
        llLanguage.removeAllViews();
        for (int i = 0; i < arrayLanguageList.size(); i++) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addView = layoutInflater.inflate(R.layout.language_item_row, null);
            ImageView ivFlag = (ImageView) addView.findViewById(R.id.ivAppLanguage);
            ivFlag.setImageResource(arrayLanguageList.get(i));
            // A final copy of the loop index lets the anonymous listener capture it, since the
            // changing loop variable cannot be captured.
            final int position = i;
            ivFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 0:
                            // changeLanguage restarts the activity, so it is only called when the
                            // tapped language differs from the stored one.
                            if (!TextUtils.equals(MapActivity.pHelper.getLanguage(), "")) {
                                changeLanguage("");
                            }
                            break;
                        case 1:
                            if (!TextUtils.equals(MapActivity.pHelper.getLanguage(), "th")) {
                                changeLanguage("th");
                            }
                            break;
                        case 2:
                            if (!TextUtils.equals(MapActivity.pHelper.getLanguage(), "zh")) {
                                changeLanguage("zh");
                            }
                            break;
                        case 3:
                            if (!TextUtils.equals(MapActivity.pHelper.getLanguage(), "ja")) {
                                changeLanguage("ja");
                            }
                            break;
                        case 4:
                            if (!TextUtils.equals(MapActivity.pHelper.getLanguage(), "hi")) {
                                changeLanguage("hi");
                            }
                            break;
                    }
                    // This runs even when the language was already active; when it changed, the
                    // activity is already finishing.
                    ivAppLanguage.setImageResource(arrayLanguageList.get(position));

                }
            });
            llLanguage.addView(addView);
        }

        // Show the current language's flag and hide it from the choice list
        switch (MapActivity.pHelper.getLanguage()) {
            case "":
                ivAppLanguage.setImageResource(arrayLanguageList.get(0));
                llLanguage.getChildAt(0).findViewById(R.id.ivAppLanguage).setVisibility(View.GONE);
                break;
            case "th":
                ivAppLanguage.setImageResource(arrayLanguageList.get(1));
                llLanguage.getChildAt(1).findViewById(R.id.ivAppLanguage).setVisibility(View.GONE);
                break;
            case "zh":
                ivAppLanguage.setImageResource(arrayLanguageList.get(2));
                llLanguage.getChildAt(2).findViewById(R.id.ivAppLanguage).setVisibility(View.GONE);
                break;
            case "ja":
                ivAppLanguage.setImageResource(arrayLanguageList.get(3));
                llLanguage.getChildAt(3).findViewById(R.id.ivAppLanguage).setVisibility(View.GONE);
                break;
            case "hi":
                ivAppLanguage.setImageResource(arrayLanguageList.get(4));
                llLanguage.getChildAt(4).findViewById(R.id.ivAppLanguage).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends all four checkbox states as "1" or "0", plus id, type, token and app version. The
     * "url" entry tells HttpRequester where to post. The progress dialog opened here is closed
     * only in onTaskCompleted.
     */
    private void updateNotificationSetting() {
        AndyUtils.showCustomProgressDialog(activity, false);

        HashMap<String, String> map = new HashMap<>();
        map.put("url", UPDATE_NOTIFICATION_SETTING_URL);
        map.put("id", String.valueOf(MapActivity.pHelper.getUserId()));
        map.put("type", String.valueOf(MapActivity.pHelper.getUserType()));
        map.put("aom_operation_status_change", cbOperationStatus.isChecked()?"1" : "0");
        map.put("aom_accident_scene", cbAccidentScene.isChecked()? "1":"0");
        map.put("aom_glass_online", cbGlassOnline.isChecked()? "1": "0");
        map.put("aom_monitor_online", cbMonitorOnline.isChecked()? "1": "0");
        map.put("token", MapActivity.pHelper.getSessionToken());
        map.put("app_version", MapActivity.pHelper.getAppVersion());

        // Passing this as the listener routes the reply to onTaskCompleted with
        // UPDATE_NOTIFICATION_SETTING.
        new HttpRequester(activity, map, UPDATE_NOTIFICATION_SETTING, false, this);
    }

    private void getNotificationSetting() {
        AndyUtils.showCustomProgressDialog(activity, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("url", GET_NOTIFICATION_SETTING_URL);
        map.put("token", MapActivity.pHelper.getSessionToken());
        map.put("id", String.valueOf(MapActivity.pHelper.getUserId()));
        map.put("type", String.valueOf(MapActivity.pHelper.getUserType()));
        map.put("app_version", MapActivity.pHelper.getAppVersion());

        new HttpRequester(activity, map, GET_NOTIFICATION_SETTING, false, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        super.onTaskCompleted(response, serviceCode);
        switch (serviceCode) {
            case UPDATE_NOTIFICATION_SETTING:
                AppLog.Log("UPDATE_NOTIFICATION_SETTING", response);
                if (MapActivity.pContent.isSuccess(response)) {
                    // The dialog is left open because getNotificationSetting shows it again and
                    // the fetch branch closes it.
                    getNotificationSetting();
                }else{
                    AndyUtils.removeCustomProgressDialog();
                }
                break;
            case GET_NOTIFICATION_SETTING:
                AppLog.Log("GET_NOTIFICATION_SETTING", response);
                AndyUtils.removeCustomProgressDialog();
                if (MapActivity.pContent.isSuccess(response)) {
                    MapActivity.pContent.parseNotificationSetting(response);
                }
                setData();
                break;
        }
    }

    /**
     * Example: tapping the flag at index 1 passes "th". Here it becomes the default Locale, is
     * applied to the base context's resources and is stored in pHelper. The activity is then
     * relaunched with its own intent and finished, so its layouts load strings for the new locale.
     */
    public void changeLanguage(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        MapActivity.pHelper.putLanguage(lang);

        Intent mIntent = getActivity().getIntent();
        // setFlags replaces any flags already on the reused intent with CLEAR_TOP alone.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        getActivity().finish();
    }
}
