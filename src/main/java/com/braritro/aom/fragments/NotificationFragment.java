/*
 * Shows the user's push notifications as a paged list grouped under pinned day headers. Each
 * request sends the id of the last notification received, and onTaskCompleted parses the returned
 * page into notificationDataArrayList. setData then appends header rows and that page's items to
 * notificationDataArrayListTemp, the list the adapter draws, and records header positions in
 * mSeparatorsSet. Scrolling near the end asks for the next page, while first display and a
 * pull-to-refresh call refreshList, which clears all paging state before asking again. isLoading,
 * hasMoreItems, lastItemId and lastPinDate carry that paging state from one response to the next.
 */
package com.braritro.aom.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.braritro.aom.R;
import com.braritro.aom.adapter.NotificationListAdapter;
import com.braritro.aom.models.NotificationData;
import com.braritro.aom.parse.AsyncTaskCompleteListener;
import com.braritro.aom.parse.HttpRequester;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.Const;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

public class NotificationFragment extends BaseFragment implements AsyncTaskCompleteListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private PinnedSectionListView lvNotification;
    private NotificationListAdapter notificationListAdapter;
    private ProgressBar progressBar;
    /**
     * notificationDataArrayList holds only the latest page, while notificationDataArrayListTemp
     * accumulates every header and item shown. The Temp list is the same instance handed to the
     * adapter, so it is only cleared and appended to, never replaced.
     */
    ArrayList<NotificationData> notificationDataArrayList, notificationDataArrayListTemp;

    /**
     * Positions in notificationDataArrayListTemp that hold day headers rather than notifications;
     * the adapter receives this same set.
     */
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    private ArrayList<Date> dateList = new ArrayList<>();
    private HashSet<Date> listToSet = new HashSet<Date>();
    /**
     * Day of the last header considered, carried across pages so that a page starting on the day
     * the previous page ended adds no second header for it.
     */
    private Date lastPinDate;
    private boolean isLoading;
    private boolean hasMoreItems;
    /**
     * Notification id of the last item of the latest non-empty page, sent as notification_id; zero
     * asks for the first page.
     */
    private int lastItemId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        notificationDataArrayList = new ArrayList<>();
        notificationDataArrayListTemp = new ArrayList<>();
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipRefersh);
        lvNotification = (PinnedSectionListView) view.findViewById(R.id.lvNotification);
        progressBar = (ProgressBar) view.findViewById(R.id.progrssBar);
        notificationListAdapter = new NotificationListAdapter(activity, notificationDataArrayListTemp, mSeparatorsSet);
        lvNotification.setAdapter(notificationListAdapter);
        lvNotification.setOnItemClickListener(this);
        view.findViewById(R.id.ivBack).setOnClickListener(this);

        // The dialog is removed in setData, or in the empty-page and failure branches of
        // onTaskCompleted.
        AndyUtils.showCustomProgressDialog(activity, false);
        refreshList();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lvNotification.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when firstVisibleItem + visibleItemCount equals totalItemCount - 1, e.g.
                // rows 10 to 19 visible out of 21. isLoading blocks repeat requests while
                // scrolling continues, and hasMoreItems stops paging after an empty page.
                if (!isLoading && hasMoreItems && firstVisibleItem + visibleItemCount == totalItemCount - 1) {
                    updateProgressBarUI(View.VISIBLE);
                    isLoading = true;
                    getAppNotification();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets every piece of paging state before fetching, so a pull-to-refresh rebuilds the list
     * from the first page instead of appending to it.
     */
    private void refreshList() {
        lastPinDate = null;
        notificationDataArrayListTemp.clear();
        dateList.clear();
        mSeparatorsSet.clear();
        listToSet.clear();
        hasMoreItems = true;
        lastItemId = 0;
        updateProgressBarUI(View.GONE);
        getAppNotification();
    }

    private void updateProgressBarUI(int visibility) {
        progressBar.setVisibility(visibility);
    }

    private void getAppNotification() {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", "https://backend.example/public/push_listing1?");
        map.put("type", "" + activity.pHelper.getUserType());
        map.put("id", "" + activity.pHelper.getUserId());
        map.put("token", activity.pHelper.getSessionToken());
        map.put("hospital_id", "" + activity.pHelper.getHospitalId());
        map.put("notification_id", "" + lastItemId);
        map.put("aom", "1");
        map.put("app_version", activity.pHelper.getAppVersion());
        new HttpRequester(activity, map, Const.ServiceCode.GET_APP_NOTIFICATION, false, this);
    }

    /**
     * Every response stops the swipe spinner and clears isLoading. A page with no items sets
     * hasMoreItems to false, which ends scroll paging until refreshList. A failed response leaves
     * hasMoreItems as it was, so a later scroll can request the same page again.
     */
    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        switch (serviceCode) {
            case Const.ServiceCode.GET_APP_NOTIFICATION:
                Log.i("Notification Response", "" + response);
                swipeRefresh.setRefreshing(false);
                if (activity.pContent.isSuccess(response)) {
                    isLoading = false;
                    updateProgressBarUI(View.GONE);
                    notificationDataArrayList.clear();
                    activity.pContent.parseNotificationData(response, notificationDataArrayList);
                    if (notificationDataArrayList.size() == 0) {
                        AndyUtils.removeCustomProgressDialog();
                        hasMoreItems = false;
                    } else {
                        // The next request continues after the last item of this page, in the
                        // order the server returned them.
                        lastItemId = notificationDataArrayList.get(notificationDataArrayList.size() - 1).getNotificationId();
                        setData();
                    }
                } else {
                    isLoading = false;
                    updateProgressBarUI(View.GONE);
                    AndyUtils.removeCustomProgressDialog();
                }

                break;
        }
    }

    /**
     * Groups the current page by day and appends it to the adapter's list, adding a header row
     * before each day that needs one.
     */
    private void setData() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendarTemp = Calendar.getInstance();
            dateList.clear();
            listToSet.clear();
            for (int i = 0; i < notificationDataArrayList.size(); i++) {
                // With pattern yyyy-MM-dd, parse reads only the leading day part, so different
                // times on the same day map to one Date. The HashSet rejects repeats, so dateList
                // keeps each day once, in first-seen order. Example: items on days A, A, B give
                // dateList [A, B].
                if (listToSet.add(simpleDateFormat.parse(notificationDataArrayList.get(i).getCreatedAt()))) {
                    dateList.add(simpleDateFormat.parse(notificationDataArrayList.get(i).getCreatedAt()));
                }
            }

            for (int i = 0; i < dateList.size(); i++) {
                calendarTemp.setTime(dateList.get(i));
                NotificationData dateNotificationData = new NotificationData();
                dateNotificationData.setCreatedAt(simpleDateFormat.format(dateList.get(i)));
                if (lastPinDate == null) {
                    notificationDataArrayListTemp.add(dateNotificationData);
                    mSeparatorsSet.add(notificationDataArrayListTemp.size() - 1);
                } else {
                    // Date.compareTo returns 1 when lastPinDate is later, so a header is added
                    // only for a day earlier than the previous one. A day equal to lastPinDate,
                    // such as a page starting on the previous page's last day, gets no new header.
                    if (lastPinDate.compareTo(dateList.get(i)) == 1) {
                        notificationDataArrayListTemp.add(dateNotificationData);
                        mSeparatorsSet.add(notificationDataArrayListTemp.size() - 1);
                    }
                }
                lastPinDate = dateList.get(i);

                // Adds every item of the page whose day matches. Example with first-page days A,
                // A, B: rows become header A, item, item, header B, item, and mSeparatorsSet holds
                // {0, 3}.
                for (int j = 0; j < notificationDataArrayList.size(); j++) {
                    Calendar notificationDate = Calendar.getInstance();
                    notificationDate.setTime(simpleDateFormat.parse(notificationDataArrayList.get(j).getCreatedAt()));
                    if (calendarTemp.getTime().compareTo(notificationDate.getTime()) == 0) {
                        notificationDataArrayListTemp.add(notificationDataArrayList.get(j));
                    }
                }
            }

            notificationListAdapter.notifyDataSetChanged();
            AndyUtils.removeCustomProgressDialog();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                // The back icon returns to the settings screen.
                activity.loadSettingFragment();
                break;
        }
    }
}
