/*
 * Lets an admin send a push message to chosen channels. On creation it posts the stored user name,
 * the password held in AdminLoginActivity, and the client ID and key to fetch the channel list.
 * Each channel gets an isChecked flag set to true and is shown as a checkbox row. The checkboxes
 * toggle that flag in the shared channels_array, and the send button collects the names of flagged
 * channels and posts them with the message text. After a send succeeds the text box is cleared and
 * the channel list is fetched again, which resets every channel to checked.
 */
package com.braritor.greenschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritor.greenschool.adapters.GeneralAdapter;
import com.braritor.greenschool.background.AsyncTaskCallBack;
import com.braritor.greenschool.background.PostRequest;
import com.braritor.listeners.GeneralAdapterListener;
import com.braritor.local.classes.MyProgressDialog;
import com.braritor.models.SafeJSONArray;
import com.braritor.models.SafeJSONObject;
import com.braritor.models.Utilities;

public class AdminPushActivity extends Activity {

    private ListView listView;
    GeneralAdapter mAdapter;
    SafeJSONArray myChannels_array;
    private Button sendMessageBtn;
    private TextView remainingTxt;
    SafeJSONArray channels_array;
    int channel_id;
    private EditText messageEdt;

    private MyProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.admin_push_message_layout);

        setViews();
        setValues();
        setActions();
        // Updates the counter after every edit; afterTextChanged reads the whole text, so pasted
        // or deleted runs are counted as well as single keystrokes.
        messageEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int num = messageEdt.getText().toString().length();
                // Shows 100 minus the current length, e.g. 30 characters typed gives "70/100
                // remaining"; the subtraction runs before the string is joined.
                remainingTxt.setText(100-num+"/100 remaining");
            }
        });
    }

    public void setViews() {
        listView = (ListView) findViewById(R.id.listview);
        messageEdt= (EditText)findViewById(R.id.message_edt);
        sendMessageBtn = (Button)findViewById(R.id.send_button);
        remainingTxt=(TextView)findViewById(R.id.remain_txt);
    }

    /**
     * Starting the channel fetch here means the list stays empty until the reply arrives.
     */
    public void setValues() {
        generalPostRequest();
    }

    public void setActions() {

        sendMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the txtChannels value from the rows still flagged; if the channel list
                // has not arrived yet, channels_array is empty and an empty array is sent.
                SafeJSONArray newSelectedArray = new SafeJSONArray();
                for (int i = 0; i < channels_array.length(); i++) {
                    SafeJSONObject obj = channels_array.getJSONObject(i);

                    boolean isSelected = obj.getBoolean("isChecked");

                    if (isSelected) {
                        // Only the p_CustomChannels name is collected, in list order; p_ChannelID
                        // is not part of the request.
                        newSelectedArray.addString(obj.getString("p_CustomChannels"));
                    }
                }

                PostRequest postRequest=new PostRequest(AdminPushActivity.this, new AsyncTaskCallBack() {
                    @Override
                    public void onRequestComplete(String response) {

                        Log.e("response","response = "+response);
                        SafeJSONObject responseJSON = new SafeJSONObject(response);
                        // The reply is read as response.message and shown as a toast. Clearing the
                        // box then resets the counter through the text watcher, and the refetch
                        // puts every row back to checked.
                        String message = responseJSON.getJSONObject("response").getString("message");
                        Toast.makeText(AdminPushActivity.this,message,Toast.LENGTH_SHORT).show();

                        messageEdt.setText("");
                        generalPostRequest();

                    }
                });
                String txt_message=messageEdt.getText().toString();
                String user_name = Utilities.getSharedPreferencesString(AdminPushActivity.this,"user_name");
                // Read from a static field of AdminLoginActivity rather than from preferences, so
                // its value depends on what that screen stored in this process.
                String user_password = AdminLoginActivity.password;

                postRequest.setParam("txtUserName", user_name);
                postRequest.setParam("txtPassword",user_password);
                postRequest.setParam("txtClientID",getString(R.string.parse_app_id));
                postRequest.setParam("txtClientKey",getString(R.string.parse_client_key));
                postRequest.setParam("txtMessage",txt_message);
                postRequest.setParam("txtChannels",newSelectedArray.toString());
                postRequest.execute("https://www.school-portal.example/ws/alert.php");
            }
        });
    }
    public void generalPostRequest() {

        // Replaced before the request, so rows toggled earlier are dropped, and the send button
        // sees an empty list until the reply arrives.
        channels_array = new SafeJSONArray();

        PostRequest postRequest = new PostRequest(AdminPushActivity.this, new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response) {
                SafeJSONObject responseJSON = new SafeJSONObject(response);
                SafeJSONArray contentjSon=responseJSON.getJSONObject("response").getJSONArray("channels");

                for (int i = 0; i <contentjSon.length() ; i++) {
                    SafeJSONObject obj=contentjSon.getJSONObject(i);
                    // Every fetched channel starts selected; the flag lives only in this local
                    // JSON and is not part of any request.
                    obj.putBoolean("isChecked", true);
                    channels_array.addJSONObject(obj);
                }

                // A new adapter is built on each fetch and takes the same channels_array object,
                // so toggles in populateData write straight into the data the send button reads.
                mAdapter = new GeneralAdapter(AdminPushActivity.this, new GeneralAdapterListener() {
                    @Override
                    @SuppressLint("ViewHolder")
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return populateData(position, convertView, parent);
                    }
                });
                mAdapter.setArray(channels_array);
                listView.setAdapter(mAdapter);
            }
        });

        String user_name = Utilities.getSharedPreferencesString(
                AdminPushActivity.this, "user_name");
        String user_password = AdminLoginActivity.password;

        postRequest.setParam("txtUserName", user_name);
        postRequest.setParam("txtPassword", user_password);
        postRequest.setParam("txtClientID",getString(R.string.parse_app_id));
        postRequest.setParam("txtClientKey",getString(R.string.parse_client_key));
        postRequest.execute("https://www.school-portal.example/ws/listchannel.php");
    }


    public void goBackHandler(View v) {
        finish();
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, which is why the adapter's
     * getView suppresses the ViewHolder lint warning.
     */
    public View populateData(final int position, View convertView, ViewGroup parent) {

        final SafeJSONObject channel = mAdapter.getItem(position);

        Log.e("isChecked", "user = " + channel.toString());
        View view = getLayoutInflater().inflate(R.layout.setting_link_list,
                parent, false);

        TextView txt_name = (TextView) view.findViewById(R.id.title);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        String channels = channel.getString("p_CustomChannels");
        // Hyphens become spaces for display only, e.g. Year-7 shows as Year 7; the unmodified name
        // is what gets sent.
        channels = channels.replaceAll("-", " ");

        txt_name.setText(channels);

        boolean isChecked = channel.getBoolean("isChecked");

        Log.e("isChecked","isChecked = "+isChecked);

        // The checked state is set before the listener is attached, so restoring it does not fire
        // the toggle.
        if (isChecked) {

            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The listener ignores its isChecked argument and flips the stored flag instead. Because
        // each row view is freshly inflated, no listener from an earlier position can fire on it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SafeJSONObject pos_channel = mAdapter.getItem(position);
                channel_id = pos_channel.getInt("p_ChannelID");
                String channels = pos_channel.getString("p_CustomChannels");

                boolean isSelected = pos_channel.getBoolean("isChecked");
                if (isSelected) {

                    pos_channel.putBoolean("isChecked", false);
                    // notifyDataSetChanged rebuilds the rows from the updated flags.
                    mAdapter.notifyDataSetChanged();

                } else {
                    pos_channel.putBoolean("isChecked", true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        return view;
    }
}
