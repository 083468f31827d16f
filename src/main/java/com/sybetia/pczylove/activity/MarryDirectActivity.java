/*
 * Shows three fragments in a swipeable ViewPager, with a row of three text tabs above it and a
 * back icon that finishes the activity. Tapping a tab sets the pager's current item. The
 * page-change listener then recolors the tabs, using currIndex to know which tab to reset.
 * initview must run before initViewPager, because the page listener writes to the tab views found
 * there.
 */
package com.sybetia.pczylove.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.MarryPagerAdapter;
import com.sybetia.pczylove.fragment.LoveBookFragment;
import com.sybetia.pczylove.fragment.LoveStoryFragmemt;
import com.sybetia.pczylove.fragment.LoveWordFragment;

import java.util.ArrayList;

public class MarryDirectActivity extends FragmentActivity {

    private ArrayList<Fragment> fragmentList;
    private ViewPager mPager;
    private TextView tv_lovebook, tv_loveword, tv_lovestory;


    private ImageView iv_marry_back;

    /**
     * Index of the page last selected, 0 to 2; updated at the end of onPageSelected.
     */
    private  int currIndex =  0 ;//当前页卡编号

    /**
     * Returns the same list object the adapter is built on.
     */
    private ArrayList<Fragment> getFragmentList() {
        return fragmentList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_mary_direct);
        initview();

        initViewPager();
    }

    private void initViewPager() {

        mPager = (ViewPager) findViewById(R.id.vPager_marry);
        fragmentList = new ArrayList<Fragment>();

        // 添加fragment
        LoveBookFragment mLoveBookFragment = new LoveBookFragment();
        LoveWordFragment mLoveWordFragment = new LoveWordFragment();
        LoveStoryFragmemt mLoveStoryFragmemt = new LoveStoryFragmemt();

        // The add order fixes the page indexes: 0 book, 1 word, 2 story. These match the indexes
        // given to the tab listeners in initview.
        fragmentList.add(mLoveBookFragment);
        fragmentList.add(mLoveWordFragment);
        fragmentList.add(mLoveStoryFragmemt);

        /* 为mPager设置adapter */
        mPager.setAdapter(new MarryPagerAdapter(getSupportFragmentManager(),
                getFragmentList()));
        // A limit of 3 exceeds the two neighbours any page in a three-page pager can have, so no
        // page is dropped when the user moves away from it.
        mPager.setOffscreenPageLimit(3);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Resets the previous tab to white on lightpink1 and marks the new one black on
                // lightpink2. For example, going from page 0 to 2 resets tv_lovebook, highlights
                // tv_lovestory and sets currIndex to 2. If arg0 equals currIndex, nothing is reset
                // and the tab is just marked again.
                switch (arg0) {
                    case 0:
                        if (currIndex == 1) {


                            tv_loveword.setTextColor(getResources().getColor(R.color.white));
                            tv_loveword.setBackgroundColor(getResources().getColor(R.color.lightpink1));
                        } else if (currIndex == 2) {
                            tv_lovestory.setTextColor(getResources().getColor(R.color.white));
                            tv_lovestory.setBackgroundColor(getResources().getColor(R.color.lightpink1));

                        }


                        tv_lovebook.setTextColor(getResources().getColor(R.color.black));
                        tv_lovebook.setBackgroundColor(getResources().getColor(R.color.lightpink2));


                        break;
                    case 1:
                        if (currIndex == 0) {
                            tv_lovebook.setTextColor(getResources().getColor(R.color.white));
                            tv_lovebook.setBackgroundColor(getResources().getColor(R.color.lightpink1));

                        } else if (currIndex == 2) {
                            tv_lovestory.setTextColor(getResources().getColor(R.color.white));
                            tv_lovestory.setBackgroundColor(getResources().getColor(R.color.lightpink1));

                        }
                        tv_loveword.setTextColor(getResources().getColor(R.color.black));
                        tv_loveword.setBackgroundColor(getResources().getColor(R.color.lightpink2));


                        break;
                    case 2:

                        if (currIndex == 0) {
                            tv_lovebook.setTextColor(getResources().getColor(R.color.white));
                            tv_lovebook.setBackgroundColor(getResources().getColor(R.color.lightpink1));
                        } else if (currIndex == 1) {
                            tv_loveword.setTextColor(getResources().getColor(R.color.white));
                            tv_loveword.setBackgroundColor(getResources().getColor(R.color.lightpink1));
                        }
                        tv_lovestory.setTextColor(getResources().getColor(R.color.black));

                        tv_lovestory.setBackgroundColor(getResources().getColor(R.color.lightpink2));

                        break;

                    default:
                        break;
                }
                // Must come last so the next selection knows which tab to reset.
                currIndex = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void initview() {

        tv_lovebook = (TextView) findViewById(R.id.tv_lovebook);
        tv_loveword = (TextView) findViewById(R.id.tv_loveword);
        tv_lovestory = (TextView) findViewById(R.id.tv_lovestory);
        iv_marry_back = (ImageView) findViewById(R.id.iv_marry_back);

        tv_lovebook.setOnClickListener(new MyOnclickListener(0));
        tv_loveword.setOnClickListener(new MyOnclickListener(1));
        tv_lovestory.setOnClickListener(new MyOnclickListener(2));


        iv_marry_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarryDirectActivity.this.finish();
            }
        });


    }

    /**
     * Binds a tab to a fixed page index; the color change comes from the pager's onPageSelected,
     * not from this click.
     */
    class MyOnclickListener implements View.OnClickListener {

        int index = 0;

        public MyOnclickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }
}
