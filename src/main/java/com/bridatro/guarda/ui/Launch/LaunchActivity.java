/*
 * Shows a three-page swipeable guide whose pages are mirrored by a row of radio buttons used as
 * page indicators. onCreate builds the image list and one button per image, then links the pager
 * and the group both ways: swiping checks the matching button, and checking a button moves the
 * pager. Tapping the start_show_time view on a page logs an analytics event and opens
 * FindMainActivity. Umeng session tracking follows onResume and onPause.
 */
package com.bridatro.guarda.ui.Launch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.LaunchImage;
import com.bridatro.guarda.ui.FindMainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsHelper;
import unnamed.LaunchImageAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

public class LaunchActivity extends AppCompatActivity {
    public List<LaunchImage> launchImages = new ArrayList<>();
    public LaunchImageAdapter adapter;
    public ViewPager2 viewPager;
    public RadioGroup radioGroup;

    /**
     * Uses the page position directly as a child index of radioGroup, which only works because
     * initLaunchImages adds exactly one button per image in the same order. Any exception, such as
     * a null button if the counts differ, is logged and swallowed.
     */
    public ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            try {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
                radioButton.setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("onPageSelected: ", e.getMessage());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_launch);
            radioGroup = findViewById(R.id.radio_group);
            // Must run after radioGroup is found and before the adapter is built, since it fills
            // both the list the adapter receives and the group's buttons.
            initLaunchImages();
            adapter = new LaunchImageAdapter(LaunchActivity.this, R.layout.item_launch, launchImages);
            // Only views registered here deliver clicks to the child-click listener below.
            adapter.addChildClickViewIds(R.id.start_show_time);
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // The event is sent before navigating, and this activity is not finished here.
                    MobclickAgent.onEventObject(LaunchActivity.this, "ad_tiaoguo", AnalyticsHelper.buildParams("ad_tiaoguo"));
                    Intent intent = new Intent();
                    intent.setClass(LaunchActivity.this, FindMainActivity.class);
                    intent.putExtra("index", 2);
                    startActivity(intent);
                }
            });
            viewPager = findViewById(R.id.vvp_launch);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            viewPager.registerOnPageChangeCallback(pageChangeListener);
            viewPager.setUserInputEnabled(true);
            // Maps the checked button back to its position by child order rather than by id. For
            // example, checking the third button gives index 2 and shows the third page.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    //得到当前选中项的索引，根据这个索引找到指定下标的ViewPager的Item
                    View radioButton = radioGroup.findViewById(checkedId);
                    //根据选中的RadioButton的id找到RadioGroup里面的哪个RadioButton
                    int index = radioGroup.indexOfChild(radioButton);
                    //设置当前条目索引
                    viewPager.setCurrentItem(index);
                }
            });
        } catch (Exception e) {
            // A failure anywhere above leaves the screen only partly wired, with just a stack
            // trace as trace.
            e.printStackTrace();
        }
    }

    public final void initLaunchImages() {
        launchImages.add(new LaunchImage(0, R.drawable.guide1));
        launchImages.add(new LaunchImage(1, R.drawable.guide2));
        launchImages.add(new LaunchImage(2, R.drawable.guide3));

        int size = launchImages.size();
        for (int i = 0; i < size; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setButtonDrawable(R.drawable.item_radio_b);
            // Padding values are raw pixels, not density-scaled.
            radioButton.setPadding(10, 10, 10, 10);
            radioGroup.addView(radioButton);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
