/*
 * Feeds a pinned-section notification list in which some positions are date headers and the rest
 * are single notifications. The caller passes both the item list and the set of header positions,
 * and the adapter reads both at draw time, so they must agree. Headers are pinned while scrolling
 * and show Today, Yesterday or the raw date; notification rows show an icon chosen by type,
 * followed by the hour and minute of creation and the message.
 */
package com.braritro.aom.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braritro.aom.R;
import com.braritro.aom.models.NotificationData;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

public class NotificationListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private LayoutInflater inflater;
    private ArrayList<NotificationData> notificationDataArrayList;
    /**
     * View type values must lie from 0 to getViewTypeCount() minus 1, so these two constants are 0
     * and 1 for a count of 2.
     */
    private final int HEADER = 0;
    private final int SECTION = 1;
    /**
     * Positions that are headers; a position missing from this set is drawn as a notification row.
     */
    private TreeSet<Integer> mSeparatorsSet;
    /**
     * The holders are kept as fields but reassigned on every getView call before use, so they only
     * carry the views of the row being drawn.
     */
    private HolderData holderData;
    private HolderHeader holderHeader;
    private Activity activity;
    private SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat simpleFullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public NotificationListAdapter(Activity activity, ArrayList<NotificationData> notificationDataArrayList, TreeSet<Integer> mSeparatorsSet) {
        this.activity = activity;
        this.mSeparatorsSet = mSeparatorsSet;
        this.notificationDataArrayList = notificationDataArrayList;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return notificationDataArrayList.size();
    }

    @Override
    public NotificationData getItem(int position) {
        return notificationDataArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return !mSeparatorsSet.contains(position) ? SECTION : HEADER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The view type decides both which layout is inflated and which holder class is read from
        // a recycled view's tag; a reused view always comes from the same type.
        int type = getItemViewType(position);
        NotificationData data = notificationDataArrayList.get(position);

        if (convertView == null) {

            switch (type) {

                case HEADER:
                    holderHeader = new HolderHeader();
                    convertView = inflater.inflate(R.layout.item_notification_header, parent, false);

                    holderHeader.tvDate = (TextView) convertView.findViewById(R.id.tvDate);

                    convertView.setTag(holderHeader);

                    break;
                case SECTION:
                    holderData = new HolderData();

                    convertView = inflater.inflate(R.layout.item_notification, parent, false);

                    holderData.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                    holderData.tvState = (TextView) convertView.findViewById(R.id.tvState);

                    convertView.setTag(holderData);
                    break;
            }
        } else {

            switch (type) {
                case HEADER:
                    holderHeader = (HolderHeader) convertView.getTag();
                    break;
                case SECTION:
                    holderData = (HolderData) convertView.getTag();
                    break;
                default:
                    break;
            }
        }

        switch (type) {
            case HEADER:

                // A header's created-at is compared with today's and yesterday's dates in
                // yyyy-MM-dd form, so only values in exactly that form become Today or Yesterday;
                // anything else is shown as it is.
                String currentDate = simpleDateFormat.format(new Date());

                if (data.getCreatedAt().equals(currentDate)) {
                    holderHeader.tvDate.setText(activity.getString(R.string.text_Today));
                } else if (data.getCreatedAt().equals(getYesterdayDateString())) {
                    holderHeader.tvDate.setText(activity.getString(R.string.text_Yesterday));
                } else {
                    holderHeader.tvDate.setText(data.getCreatedAt());
                }
                break;
            case SECTION:

                // Types 1 and 2 get the ambulance icon and every other type the general
                // notification icon.
                switch (data.getType()) {
                    case 1:
                    case 2:
                        holderData.ivIcon.setImageResource(R.mipmap.ambulance_icon_small);
                        break;

                    default:
                        holderData.ivIcon.setImageResource(R.mipmap.noti_icon_small);
                        break;
                }

                // For example, a created-at ending in 14:05:30 is shown as "14:05" followed by a
                // space and the message; a value that does not parse leaves only the space before
                // the message.
                holderData.tvState.setText(convertStringToTime(data.getCreatedAt()) + " " + data.getMessage());
                break;
        }
        return convertView;
    }

    /**
     * Parses the full date-and-time pattern and returns just the hour and minute, or an empty
     * string when parsing fails.
     */
    private String convertStringToTime(String dateStr) {
        String time = "";
        try {
            Date date = simpleFullDateFormat.parse(dateStr);
            time = simpleTimeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    private String convertStringToDate(String dateStr) {
        String date = "";
        try {
            Date dateObj = simpleFullDateFormat.parse(dateStr);
            date = simpleDateFormat.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Moves the current calendar back one day and formats it in the same yyyy-MM-dd form that
     * header dates are compared against.
     */
    private String getYesterdayDateString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == HEADER;
    }

    private  class HolderData {
        private ImageView ivIcon;
        private TextView tvState;
    }

    private  class HolderHeader {
        private TextView tvDate;
    }
}
