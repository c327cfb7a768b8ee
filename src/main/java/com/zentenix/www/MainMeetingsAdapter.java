/*
 * Renders MeetingLite items as list rows showing topic, date, hour and, once a user position is
 * known, the distance to each meeting. setmLatLng stores the position that the distance step in
 * getView reads, so rows drawn before it is called show no distance until the list draws them
 * again.
 */
package com.zentenix.www;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.zentenix.www.Helpers.Statics;
import com.zentenix.www.models.MeetingLite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainMeetingsAdapter extends ArrayAdapter<MeetingLite> {

    private static final String TAG = "MainMeetingsAdapter";

    private int mResource;
    private Context mContext;
    /**
     * Stays null until setmLatLng receives a non-null Location.
     */
    private LatLng mLatLng;

    public MainMeetingsAdapter(Context context, int resource, ArrayList<MeetingLite> meetings)
    {
        super(context, resource, meetings);
        mContext = context;
        mResource = resource;


        Log.d(TAG, "MainMeetingsAdapter: " + meetings.size());
    }

    public void setmLatLng(Location location)
    {
        // A null location keeps the previously stored position instead of clearing it.
        if ( location != null) {
            this.mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        Log.d(TAG, "getView: adapter 1");

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Every call inflates a new row from mResource and ignores convertView, so a text view not
        // set below shows the layout's default.
        View view = layoutInflater.inflate(mResource, parent, false);

        TextView topic = (TextView) view.findViewById(R.id.list_row_topic);
        TextView date = (TextView) view.findViewById(R.id.list_row_date);
        TextView hour = (TextView) view.findViewById(R.id.list_row_hour);
        TextView distanceTv = (TextView) view.findViewById(R.id.tv_distance);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewTopic);


        //Timestamp
        Date oldDate = getItem(position).getTimestamp().toDate();
        // Both patterns use the device's default locale; "dd MMMM yyyy" spells the month in full
        // and "HH:mm" is 24-hour, so 9:05 pm shows as "21:05".
        String dateString = new SimpleDateFormat("dd MMMM yyyy").format(oldDate);
        String hourString = new SimpleDateFormat("HH:mm").format(oldDate);


        //temp image property
        imageView.setImageResource(R.drawable.nature_meeting_image);

        topic.setText(getItem(position).getTopic());
        date.setText(dateString);
        hour.setText(hourString);

        //distance
        if(mLatLng != null)  {
            double distance =  Statics.getDistanceMeters(getItem(position).getLatLng(), mLatLng);

            // Meters are divided by 1000 and rounded to two decimals in the default locale, so
            // 1534.7 becomes "1.53  km" with two spaces, or "1,53  km" where a comma is the
            // decimal separator.
            String distanceStr = String.format("%.2f", (distance/1000))+ "  km";
            distanceTv.setText(distanceStr);
            Log.d(TAG, "getView: distance = " + distance/1000);
        }else {
            Log.d(TAG, "getView: distance = no data");
        }



        return view;
    }




}
