/*
 * Renders EnrolledMeeting items as list rows with topic, formatted date and hour, place text and a
 * picture chosen by category. Each getView call inflates a fresh row from the resource given to
 * the constructor and ignores convertView, filling the row only from the item at that position, so
 * nothing carries over between rows.
 */
package com.zentenix.www;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyMeetingsAdapter extends ArrayAdapter<EnrolledMeeting> {

    private static final String TAG = "MyMeetingsAdapter";

    private int mResource;
    private Context mContext;

    public MyMeetingsAdapter(Context context, int resource, ArrayList<EnrolledMeeting> meetings)
    {
        super(context, resource, meetings);
        mContext = context;
        mResource = resource;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        Log.d(TAG, "getView: something");

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(mResource, parent, false);

        TextView topic = (TextView) view.findViewById(R.id.list_row_topic);
        TextView date = (TextView) view.findViewById(R.id.list_row_date);
        TextView hour = (TextView) view.findViewById(R.id.list_row_hour);
        TextView location = (TextView) view.findViewById(R.id.tv_location_myMeeting);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewTopic);


        Date oldDate = getItem(position).getDate();
        // Default-locale formats: the date shows a two-digit day, full month name and four-digit
        // year, and the hour is 24-hour, so 9:05 pm becomes "21:05".
        String dateString = new SimpleDateFormat("dd MMMM yyyy").format(oldDate);
        String hourString = new SimpleDateFormat("HH:mm").format(oldDate);


        //draw topic images set by category
        String category = getItem(position).getCategory();
        Log.d(TAG, "getView: category:" + category);
        // Matches the category exactly and case-sensitively; any unlisted value, such as "sports"
        // or "Coffee", gets default_meeting_image, while a null category throws
        // NullPointerException at the switch.
        switch (category) {
            case "coffee" : imageView.setImageResource(R.drawable.coffee_meeting_image); break;
            case "nature" : imageView.setImageResource(R.drawable.nature_meeting_image); break;
            case "music" : imageView.setImageResource(R.drawable.music_meeting_image); break;
            case "art" : imageView.setImageResource(R.drawable.art_meeting_image); break;
            case "architect" : imageView.setImageResource(R.drawable.architect_meeting_image); break;
            case "food" : imageView.setImageResource(R.drawable.food_meeting_image); break;
            case "game" : imageView.setImageResource(R.drawable.game_meeting_image); break;
            case "travel" : imageView.setImageResource(R.drawable.travel_meeting_image); break;
            case "trade" : imageView.setImageResource(R.drawable.trade_meeting_image); break;
            case "science" : imageView.setImageResource(R.drawable.science_meeting_image); break;

            default: imageView.setImageResource(R.drawable.default_meeting_image);
        }


        topic.setText(getItem(position).getTopic());
        date.setText(dateString);
        hour.setText(hourString);
        // The text comes from the "place" field that MyMeetings copies into each EnrolledMeeting.
        location.setText(getItem(position).getLocation());

        return view;
    }




}
