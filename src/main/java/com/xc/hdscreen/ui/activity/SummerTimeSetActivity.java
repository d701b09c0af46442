/*
 * Lets the user pick one of five fixed offset strings, highlights the pick, and stores it in
 * StringCache under the "itemchoose" key when the title's right text is tapped. On start,
 * findViews wires the title and the five buttons, then initData reads the cached string and calls
 * setCheck with its index in list. Every button tap goes through onClick, which maps the view id
 * to an index for setCheck. setCheck restyles all five buttons and assigns chosenOffset. Leaving
 * through the left title button finishes without writing the cache.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;

public class SummerTimeSetActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private TextView zone, thirty, sixty, ninety, max;
    private String str;
    /**
     * This is the value the save text writes. Whenever a button is highlighted, it equals that
     * button's entry in list, because initData and every setCheck call with 0 to 4 assign it.
     */
    private String chosenOffset;
    /**
     * Index order must match onClick: zone is 0, thirty 1, sixty 2, ninety 3 and max 4. The
     * strings themselves are what gets cached and later compared with equals in initData, so
     * editing one would leave older saved values matching nothing.
     */
    public String[] list = {"0", "+30", "+60", "+90", "+120"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summer_layout);
        // findViews must run before initData, because initData may call setCheck, which styles the
        // views found here.
        findViews();
        initData();
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.summer_title);
        zone = (TextView) findViewById(R.id.zone);
        thirty = (TextView) findViewById(R.id.thirty);
        sixty = (TextView) findViewById(R.id.sixty);
        ninety = (TextView) findViewById(R.id.ninety);
        max = (TextView) findViewById(R.id.max);
        titleView.setTitle(R.string.summer);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without touching the cache, so any tap made on this screen is
                // discarded.
                SummerTimeSetActivity.this.finish();
            }
        });
        titleView.setTitleRightText(R.string.save);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // chosenOffset holds an entry of list such as "+30", and that string is what gets
                // cached.
                StringCache.getInstance().addCache("itemchoose", chosenOffset);
                LogUtil.debugLog("##chosenOffset===" + chosenOffset);
                SummerTimeSetActivity.this.finish();
            }
        });
        // All five buttons share the activity's onClick, which tells them apart by view id.
        zone.setOnClickListener(this);
        thirty.setOnClickListener(this);
        sixty.setOnClickListener(this);
        ninety.setOnClickListener(this);
        max.setOnClickListener(this);
    }

    public void initData() {
        // Reads the saved choice with "0" as the default, so with nothing cached the first button
        // is highlighted. If the cached value matches no entry, nothing is highlighted and
        // chosenOffset stays null until a button is tapped.
        String str = StringCache.getInstance().queryCache("itemchoose", "0");
        // Worked example: a cached "+60" fails to equal entries 0 and 1 and equals list[2], so
        // setCheck(2) highlights sixty and the loop stops. The match is exact, so "60" without the
        // plus sign matches nothing.
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(str)) {
                chosenOffset = list[i];
                setCheck(i);
                break;
            }
        }
    }

    /**
     * Gives the button at index click the round23x background and choose_cc text, and resets the
     * other four to round13x and text_setting. It then sets chosenOffset to list[click]. Values
     * outside 0 to 4 change nothing.
     */
    public void setCheck(int click) {
        // Each branch writes all five backgrounds and all five text colours, so the previous
        // highlight is cleared without remembering which button had it.
        if (click == 0) {
            zone.setTextColor(getResources().getColor(R.color.choose_cc));
            zone.setBackgroundResource(R.drawable.round23x);
            thirty.setBackgroundResource(R.drawable.round13x);
            sixty.setBackgroundResource(R.drawable.round13x);
            ninety.setBackgroundResource(R.drawable.round13x);
            max.setBackgroundResource(R.drawable.round13x);
            zone.setTextColor(getResources().getColor(R.color.choose_cc));
            thirty.setTextColor(getResources().getColor(R.color.text_setting));
            sixty.setTextColor(getResources().getColor(R.color.text_setting));
            ninety.setTextColor(getResources().getColor(R.color.text_setting));
            max.setTextColor(getResources().getColor(R.color.text_setting));
            chosenOffset = list[0];
        }
        if (click == 1) {
            zone.setBackgroundResource(R.drawable.round13x);
            thirty.setBackgroundResource(R.drawable.round23x);
            sixty.setBackgroundResource(R.drawable.round13x);
            ninety.setBackgroundResource(R.drawable.round13x);
            max.setBackgroundResource(R.drawable.round13x);

            thirty.setTextColor(getResources().getColor(R.color.choose_cc));
            zone.setTextColor(getResources().getColor(R.color.text_setting));
            sixty.setTextColor(getResources().getColor(R.color.text_setting));
            ninety.setTextColor(getResources().getColor(R.color.text_setting));
            max.setTextColor(getResources().getColor(R.color.text_setting));
            chosenOffset = list[1];
        }
        if (click == 2) {
            // This colour for zone is overwritten by the text_setting call below, so in this
            // branch zone ends up unhighlighted like the other three.
            zone.setTextColor(getResources().getColor(R.color.choose_cc));
            zone.setBackgroundResource(R.drawable.round13x);
            thirty.setBackgroundResource(R.drawable.round13x);
            sixty.setBackgroundResource(R.drawable.round23x);
            ninety.setBackgroundResource(R.drawable.round13x);
            max.setBackgroundResource(R.drawable.round13x);
            sixty.setTextColor(getResources().getColor(R.color.choose_cc));
            thirty.setTextColor(getResources().getColor(R.color.text_setting));
            zone.setTextColor(getResources().getColor(R.color.text_setting));
            ninety.setTextColor(getResources().getColor(R.color.text_setting));
            max.setTextColor(getResources().getColor(R.color.text_setting));
            chosenOffset = list[2];
        }
        if (click == 3) {
            zone.setBackgroundResource(R.drawable.round13x);
            thirty.setBackgroundResource(R.drawable.round13x);
            sixty.setBackgroundResource(R.drawable.round13x);
            ninety.setBackgroundResource(R.drawable.round23x);
            max.setBackgroundResource(R.drawable.round13x);
            ninety.setTextColor(getResources().getColor(R.color.choose_cc));
            thirty.setTextColor(getResources().getColor(R.color.text_setting));
            sixty.setTextColor(getResources().getColor(R.color.text_setting));
            zone.setTextColor(getResources().getColor(R.color.text_setting));
            max.setTextColor(getResources().getColor(R.color.text_setting));
            chosenOffset = list[3];
        } else if (click == 4) {
            zone.setBackgroundResource(R.drawable.round13x);
            thirty.setBackgroundResource(R.drawable.round13x);
            sixty.setBackgroundResource(R.drawable.round13x);
            ninety.setBackgroundResource(R.drawable.round13x);
            max.setBackgroundResource(R.drawable.round23x);
            max.setTextColor(getResources().getColor(R.color.choose_cc));
            thirty.setTextColor(getResources().getColor(R.color.text_setting));
            sixty.setTextColor(getResources().getColor(R.color.text_setting));
            ninety.setTextColor(getResources().getColor(R.color.text_setting));
            zone.setTextColor(getResources().getColor(R.color.text_setting));
            chosenOffset = list[4];
        }
    }

    @Override
    public void onClick(View view) {
        // Only restyles and updates chosenOffset; nothing is stored until the save text is tapped.
        // Example: tapping ninety calls setCheck(3), which makes chosenOffset "+90".
        switch (view.getId()) {
            case R.id.zone:
                setCheck(0);
                break;
            case R.id.thirty:
                setCheck(1);
                break;
            case R.id.sixty:
                setCheck(2);
                break;
            case R.id.ninety:
                setCheck(3);
                break;
            case R.id.max:
                setCheck(4);
                break;
            default:
                break;
        }
    }

}
