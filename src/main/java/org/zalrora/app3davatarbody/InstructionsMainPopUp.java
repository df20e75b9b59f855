/*
 * Shows a four-page help pager. PopUpPagerAdapter turns each layout id in PAGES into a fragment,
 * and the back and next buttons move the ViewPager one page. A scroll listener hides back on the
 * first page and next on the last, and it updates a page counter. Close, the back key and
 * onBackPressed all finish with fades.
 */
package org.zalrora.app3davatarbody;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

public class InstructionsMainPopUp extends AppCompatActivity {

    public ViewPager pager;
    public PagerAdapter adapter;
    public ImageButton backButton, nextButton;

    public static class PopUpPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Array order is page order; the button and counter logic in onCreate assume exactly four
         * entries, so adding a page here also means updating the 3 and "/4" there.
         */
        public static final int[] PAGES = {R.layout.fragment_pop_up_page_1, R.layout.fragment_pop_up_page_2,
                R.layout.fragment_pop_up_page_3, R.layout.fragment_pop_up_page_4};

        public PopUpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The androidx Fragment(int) constructor inflates the given layout as the fragment's
            // view, so each page is static content with no code of its own.
            return new Fragment(PAGES[position]);
        }

        @Override
        public int getCount() {
            return PAGES.length;
        }
    }

    public void btnPopUpBackClick(View v) {
        // setCurrentItem clamps out-of-range indices, so back on page 0 or next on page 3 leaves
        // the page unchanged.
        int previousPage = pager.getCurrentItem() - 1;
        pager.setCurrentItem(previousPage, true);
    }

    public void btnPopUpNextClick(View v) {
        int nextPage = pager.getCurrentItem() + 1;
        pager.setCurrentItem(nextPage, true);
    }

    public void btnPopUpCloseClick(View v) {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_main_pop_up);

        backButton = findViewById(R.id.imgPopUpBack);
        nextButton = findViewById(R.id.imgPopUpNext);
        // The pager starts on page 0, which has no previous page; after that the scroll listener
        // controls visibility.
        backButton.setVisibility(View.INVISIBLE);

        pager = findViewById(R.id.pager);
        adapter = new PopUpPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Install the no-op page transformer.
        pager.setPageTransformer(true, new NoOpPageTransformer());

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // When user is on the last page hide next button, on the first page hide back button.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page, so mid-swipe from page 2 to 3 it is still
                // 2 and next stays visible until page 3 settles.
                if (position == 3) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }

                if (position == 0) {
                    backButton.setVisibility(View.INVISIBLE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }

                TextView textView = findViewById(R.id.lbPopUpPage);
                // Example: position 2 shows "3/4".
                textView.setText((position + 1) + "/4");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here keeps the default path from finishing without the fade.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * transformPage does nothing, so pages keep their default position and appearance while
     * swiping.
     */
    public static class NoOpPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
