/*
 * Shows the alerts that match the device's subscribed channels. generalPostRequest posts the
 * stored objectId with the client ID and key, and the reply holds all alerts plus the device's
 * channel names. Only alerts naming one of those channels are kept. They are recorded as seen in
 * shared preferences and bound to the list through GeneralAdapter and populateData. Each row shows
 * the message, date, time and channel names, and its share button sends the message plus the app
 * URL as plain text; the settings button opens SettingActivity.
 */
package com.braritor.greenschool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braritor.greenschool.adapters.GeneralAdapter;
import com.braritor.greenschool.background.AsyncTaskCallBack;
import com.braritor.greenschool.background.PostRequest;
import com.braritor.listeners.GeneralAdapterListener;
import com.braritor.local.classes.MyProgressDialog;
import com.braritor.models.SafeJSONArray;
import com.braritor.models.SafeJSONObject;
import com.braritor.models.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The lint suppression covers the SimpleDateFormat instances built without an explicit locale in
 * populateData, so the month name follows the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class AlertActivity extends ShareActivity {

    SafeJSONArray mArray;

    GeneralAdapter mAdapter;
    ListView listView;
    SafeJSONArray alertArray;
    public static final String PREFS_NAME = "green_school_new";
    ImageButton imgBtnSetting;
    private MyProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.alert);
        setViews();
        setValues();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a first launch fetches the list twice, and
        // each return from another screen fetches it again.
        setValues();
    }

    public void goBackHandler(View v) {
        finish();
    }

    public void setViews() {
        listView = (ListView) findViewById(R.id.news_list);
        imgBtnSetting=(ImageButton)findViewById(R.id.setting_img);
    }

    public void setValues() {
        listView.setDivider(null);
        generalPostRequest();
    }

    public void setActions() {
        imgBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlertActivity.this,SettingActivity.class));
            }
        });
    }

    /**
     * Inflates a new row on each call without reusing convertView.
     */
    public View populateData(int position, View convertView, ViewGroup parent) {

        final SafeJSONObject alert = mAdapter.getItem(position);
        View view = getLayoutInflater()
                .inflate(R.layout.alert_list_view, parent, false);

        TextView txt_title = (TextView) view.findViewById(R.id.title);
        TextView txt_time = (TextView) view.findViewById(R.id.time);
        TextView txt_date = (TextView) view.findViewById(R.id.date);
        TextView txt_channels=(TextView)view.findViewById(R.id.txtChannels);

        ImageView img_share = (ImageView) view.findViewById(R.id.share_btn);

        final String title = alert.getString("p_Message");
        String channels = alert.getString("p_Channels");

        // p_Channels holds a JSON array in string form and is parsed here to list the channel
        // names.
        SafeJSONArray array_channels = new SafeJSONArray(channels);

        txt_title.setText(title);

        String date = alert.getString("p_CreatedAt");

        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat sdf = new SimpleDateFormat("d MMM");
        SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");
        try {
            // Parsing expects yyyy-MM-dd HH:mm:ss. On success the row shows the day of month with
            // a short month name and a 24-hour time; on failure the exception is swallowed and
            // both fields keep their layout text.
            Date parsed = input.parse(date);

            String time = sdf_time.format(parsed);
            String day = sdf.format(parsed);
            txt_date.setText(day);
            txt_time.setText(time);

        } catch (Exception e) {

        }

        String channel_text = "";

        // Joins the names with a comma after all but the last and a space before each, then turns
        // hyphens into spaces, e.g. ["Year-7","Sports"] gives " Year 7, Sports" with a leading
        // space.
        for (int j = 0; j < array_channels.length(); j++) {
            String channel = "";
            if (j == array_channels.length() - 1) {
                channel = array_channels.getString(j);
            } else {
                channel = array_channels.getString(j) + ",";
            }
            channel = channel.replaceAll("-", " ");
            channel_text = channel_text + " " + channel;
        }
        txt_channels.setText(channel_text);

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Title","Title = "+title);
                // The shared text is the alert message on one line and the app_url string on the
                // next; the system resolves which app receives the ACTION_SEND intent.
                String share_alertText=title+"\n"+getResources().getString(R.string.app_url);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,share_alertText);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        return view;
    }


    public void generalPostRequest() {

        PostRequest postRequest = new PostRequest(this, new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response) {

                // mArray is rebuilt on each reply, so refetches do not duplicate alerts.
                mArray=new SafeJSONArray();

                Log.v("response", "response  = " + response);

                SafeJSONObject responseJSON = new SafeJSONObject(response);
                SafeJSONObject jSon = responseJSON.getJSONObject("response");
                alertArray = jSon.getJSONArray("alerts");
                SafeJSONArray myChannelsArray= jSon.getJSONArray("mychannels");

                Log.e("AlertArray","AlertArray = "+alertArray.toString());

                // keep only alerts sent to at least one of the user's channels
                for(int i=0;i<alertArray.length();i++){
                     SafeJSONObject obj=alertArray.getJSONObject(i);

                    for(int j=0;j<myChannelsArray.length();j++){

                        String name=myChannelsArray.getString(j).trim();
                        String channel_name=obj.getString("p_Channels").trim();

                        // The name must appear wrapped in double quotes inside the raw p_Channels
                        // text, so only whole array elements match: channel Sports matches
                        // ["Year-7","Sports"], but Year does not match Year-7. The break adds each
                        // alert at most once even when several channels match.
                        if (channel_name.contains("\""+name+"\"")) {
                            mArray.addJSONObject(obj);
                            break;
                        }
                    }
                }

                for(int i=0;i<mArray.length();i++){
                    String objID=mArray.getJSONObject(i).getString("p_AlertID");
                    // Marks each kept alert as seen under the key Alert plus its ID, e.g. Alert42;
                    // alerts that were filtered out are not marked.
                    Utilities.setSharedPreferencesBoolean(AlertActivity.this,"Alert"+objID,true);
                }


                mAdapter = new GeneralAdapter(AlertActivity.this, new GeneralAdapterListener() {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return populateData(position, convertView, parent);
                    }
                });
                mAdapter.setArray(mArray);
                listView.setAdapter(mAdapter);
            }
        });
        // This request identifies the device by the objectId saved in preferences rather than by
        // user credentials.
        String objectId=Utilities.getSharedPreferencesString(this,"objectId");
        postRequest.setParam("txtObjectID",objectId);
        postRequest.setParam("txtClientID",getString(R.string.parse_app_id));
        postRequest.setParam("txtClientKey",getString(R.string.parse_client_key));
        postRequest.execute("https://www.school-portal.example/ws/listalert.php");
    }
}
