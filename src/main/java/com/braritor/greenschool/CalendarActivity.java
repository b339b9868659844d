/*
 * Shows calendar events from an RSS feed in a two-page pager: page 0 is a list fragment and page 1
 * a calendar fragment. Two text tabs switch pages and restyle to mark the current one. On creation
 * the static calendars_list is cleared, and BackgroundAsyncTask fills it off the main thread
 * through loadFeed. On success the pager and tabs are wired up; otherwise a toast reports failure.
 * The static Share method reads events from the same list by index, and other buttons open
 * SimpleCalendarViewActivity, SettingActivity, or the cal_url subscribe link.
 */
package com.braritor.greenschool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braritor.greenschool.email.EmailClientDeviceManager;
import com.braritor.greenschool.fragments.CalenderFragment;
import com.braritor.greenschool.fragments.CalenderListFragment;
import com.braritor.local.classes.DialogNToast;
import com.braritor.local.classes.MyProgressDialog;
import com.braritor.rssfeedreaders.FeedParser;
import com.braritor.rssfeedreaders.FeedParserFactory;
import com.braritor.rssfeedreaders.Message;
import com.braritor.rssfeedreaders.ParserType;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CalendarActivity extends ShareFragmentActivity {

    private ViewPager mViewPager;
    private TextView listViewTxt, calenderViewTxt;
    private CalenderPagerAdapter adapter;
    private MyProgressDialog pd;
    /**
     * Shared across instances and replaced wholesale by loadFeed; Share indexes into it, so it
     * must hold the loaded events before anything is shared.
     */
    public static List<Message> calendars_list = new ArrayList<Message>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.calendar_main);

        // Emptied on every creation, so the events shown come from a new feed load rather than
        // from an earlier visit.
        calendars_list.clear();

        Log.e("IS_EMPTY", "" + calendars_list.isEmpty());

        Button tap_btn = (Button) findViewById(R.id.tapCalendar);
        // The subscribe button is hidden when cal_url has no text; onClickToSubscribe makes the
        // same check before opening it.
        if (getText(R.string.cal_url).toString().length() == 0) {
            tap_btn.setVisibility(View.GONE);
        }
        ImageButton imgBtn = (ImageButton) findViewById(R.id.setting_img);
        imgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CalendarActivity.this, SettingActivity.class));
            }
        });

        listViewTxt = (TextView) findViewById(R.id.list_view_txt);
        calenderViewTxt = (TextView) findViewById(R.id.cal_view_txt);

        Button calendar = (Button) findViewById(R.id.calendar);
        calendar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CalendarActivity.this, SimpleCalendarViewActivity.class));
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.calender_pager);
        adapter = new CalenderPagerAdapter(getSupportFragmentManager());
        if (!calendars_list.isEmpty()) {

            Log.e("Calendar list", " isEmpty = " + calendars_list.toString());

            Message.setCalendarDateFormat(getResources().getString(R.string.calender_date_format));

            mViewPager.setAdapter(adapter);
            mViewPager.setOnPageChangeListener(onPageChangeListener);

            listViewTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(0);
                }
            });
            calenderViewTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(1);
                }
            });
        } else {
            // The progress dialog is shown before the task starts, and onPostExecute dismisses it
            // whatever the result.
            AsyncTask<Void, Void, Boolean> backGroundAsyncTask = new BackgroundAsyncTask();
            pd = new MyProgressDialog(this, backGroundAsyncTask);
            pd.show();
            backGroundAsyncTask.execute();
        }
    }

    /**
     * Keeps the tab styles in step with swipes as well as tab taps.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setTextButton(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Position 1 highlights the calendar tab and position 0 the list tab; other positions change
     * nothing. It runs only on page changes, so the styling before the first change comes from the
     * layout.
     */
    private void setTextButton(int position) {
        if (position == 1) {
            listViewTxt.setTextColor(Color.WHITE);
            listViewTxt.setBackgroundResource(R.drawable.calendar_view_unsel);
            calenderViewTxt.setTextColor(Color.BLACK);
            calenderViewTxt.setBackgroundResource(R.drawable.calendar_view_sel);
        } else if (position == 0) {
            listViewTxt.setTextColor(Color.BLACK);
            listViewTxt.setBackgroundResource(R.drawable.calendar_view_sel);
            calenderViewTxt.setTextColor(Color.WHITE);
            calenderViewTxt.setBackgroundResource(R.drawable.calendar_view_unsel);
        }
    }

    public class BackgroundAsyncTask extends AsyncTask<Void, Void, Boolean> {
        String string_url = "";
        URL url = null;

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Sets Message's static calendar date format from resources before the feed is
                // parsed.
                Message.setCalendarDateFormat(getResources().getString(R.string.calender_date_format));
                return loadFeed(ParserType.ANDROID_SAX);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            Log.i("AndroidNews", "Loading calender");
            // A false result or a null list counts as failure. The tabs get click listeners only
            // on success, so before that, tapping them does nothing.
            if (result && calendars_list != null) {
                Log.e("calendars_list", "calendars_list = " + calendars_list.toString());
                mViewPager.setAdapter(adapter);
                mViewPager.setOnPageChangeListener(onPageChangeListener);

                listViewTxt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(0);
                    }
                });
                calenderViewTxt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(1);
                    }
                });
            } else {
                Log.d("calendars_list", "calendars_list = null");
                Toast.makeText(CalendarActivity.this, "Failed to load",
                        Toast.LENGTH_LONG).show();
            }
            pd.dismiss();
        }

    }

    /**
     * FragmentStatePagerAdapter asks getItem for a new fragment whenever a page is needed. Index 0
     * gives the list and any other index the calendar view, with the count fixed at two.
     */
    public  class CalenderPagerAdapter extends FragmentStatePagerAdapter {

        public CalenderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            Fragment fragment;
            if (i == 0) {
                fragment = new CalenderListFragment();
            } else {
                fragment = new CalenderFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private boolean loadFeed(ParserType type) {
        try {
            Log.i("AndroidNews", "ParserType=" + type.name());
            // The feed address is put into the factory's static feedUrl before the parser is
            // requested, and the parsed result replaces calendars_list rather than adding to it.
            FeedParserFactory.feedUrl = getResources().getString(
                    R.string.calendar_url);
            Log.i("AndroidNews", "URL=" + FeedParserFactory.feedUrl);
            FeedParser parser = FeedParserFactory.getParser(type);
            calendars_list = parser.parse();
            Log.e("Calendar", "parser List = " + calendars_list);
        } catch (Throwable t) {
            Log.e("AndroidNews", t.getMessage(), t);
            return false;
        }
        return true;
    }

    public void goBackHandler(View v) {
        finish();
    }

    /**
     * Opens cal_url with ACTION_VIEW only when it is non-empty, letting the system pick an app for
     * the link.
     */
    public void onClickToSubscribe(View v) {
        if (getText(R.string.cal_url).toString().length() != 0) {
            String url = getText(R.string.cal_url).toString();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * position chooses the target: 0 for email, 1 for shareOnTwtitter, 2 for shareOnFacebook, and
     * other values do nothing. selected indexes calendars_list, so it must be a valid index into
     * the loaded list. The HTML description is turned into text with Html.fromHtml before being
     * appended.
     */
    public static void Share(int position, int selected, Activity activity) {

        String data = calendars_list.get(selected).getDescription();
        if (position == 0) {
            EmailClientDeviceManager ecdm = new EmailClientDeviceManager(activity);
            // The email has no recipients, the event title as subject, and the title, link and
            // description as body.
            ecdm.sendEmail(
                    new String[] {},
                    calendars_list.get(selected).getTitle(),
                    calendars_list.get(selected).getTitle()
                            + "\n"
                            + calendars_list.get(selected).getLink().toString()
                            + "\n" + Html.fromHtml(data));
        } else if (position == 1) {

            // Both social targets first check the network and then need a link, asking the user to
            // retry without one. The Twitter text carries only the title and link, while the
            // Facebook text also adds the description.
            if (DialogNToast.isNetworkAvailable(activity)){
                if (calendars_list.get(selected).getLink() != null) {
                    shareOnTwtitter(
                            activity,
                            calendars_list.get(selected).getTitle() + "\n"
                                    + calendars_list.get(selected).getLink()
                                    .toString());
                } else {
                    DialogNToast.showToast(activity,
                            "Please try again later !!!");
                }
            } else {
                DialogNToast.showToast(activity,
                        "No Network Connection Available !!!");
            }
        } else if (position == 2) {
            if (DialogNToast.isNetworkAvailable(activity)) {
                if (calendars_list.get(selected).getLink() != null) {
                    shareOnFacebook(calendars_list.get(selected).getTitle()
                            + "\n"
                            + calendars_list.get(selected).getLink().toString()
                            + "\n" + Html.fromHtml(data));
                } else {
                    DialogNToast.showToast(activity,
                            "Please try again later !!!");
                }
            } else {
                DialogNToast.showToast(activity,
                        "No Network Connection Available !!!");
            }
        }

    }
}
