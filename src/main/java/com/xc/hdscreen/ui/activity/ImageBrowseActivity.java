/*
 * Shows a swipeable, full-screen gallery of the pictures named in the launching intent and keeps
 * the title in step with the visible page. onCreate checks the extras first. A PagerAdapter then
 * builds one ImageView per page on demand. Every page change goes through showIndex, the same
 * method used for the starting page, so the title is always 1-based and counted against
 * urls.size().
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;

import java.util.ArrayList;

/**
 * Pages through pictures (extra "urls": URLs or file paths), starting at extra "position"; the
 * title shows "n/total". Started by Action.startImageBrowseActivity.
 */
public class ImageBrowseActivity extends BaseActivity {
    private ArrayList<String> urls;
    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        urls = getIntent().getStringArrayListExtra("urls");
        // With no list there is nothing to page through, so the screen closes at once; the return
        // also keeps the rest of onCreate from touching a null or empty list.
        if (urls == null || urls.isEmpty()) {
            finish();
            return;
        }
        int position = getIntent().getIntExtra("position", 0);
        // An out-of-range start falls back to the first page. For example, position 5 with 3 urls
        // would otherwise leave the pager clamped while showIndex printed 6/3.
        if (position < 0 || position >= urls.size()) {
            position = 0;
        }
        titleView = (TitleView) findViewById(R.id.browse_title);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.browse_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView itself, because instantiateItem returns
                // the view it added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int p) {
                ImageView img = new ImageView(ImageBrowseActivity.this);
                // Glide loads the picture asynchronously into the view and shows no_img_2 until it
                // arrives.
                Glide.with(ImageBrowseActivity.this).load(urls.get(p)).placeholder(R.drawable.no_img_2).into(img);
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int p, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int p) {
                showIndex(p);
            }
        });
        pager.setCurrentItem(position);
        // When the start is page 0, the current item does not change, so no onPageSelected
        // arrives; the title is therefore set here directly.
        showIndex(position);
    }

    private void showIndex(int p) {
        // Example: p = 0 with 4 urls shows 1/4.
        titleView.setTitle((p + 1) + "/" + urls.size());
    }
}
