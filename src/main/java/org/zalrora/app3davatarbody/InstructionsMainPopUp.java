package org.zalrora.app3davatarbody;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import b.b.c.j;
import b.l.a.r;

/**
 * Four-page help pager with back/next arrows and an "n/4" page label.
 */
public class InstructionsMainPopUp extends j {

    public ViewPager pager;
    public b.v.a.a_2 adapter;
    public ImageButton backButton, nextButton;

    public static class PopUpPagerAdapter extends r {
        public PopUpPagerAdapter(b.l.a.j fm) {
            super(fm);
        }
    }

    public void btnPopUpBackClick(View v) {
        // Reachable only while the back arrow is visible, which means not on page 0.
        int previousPage = pager.getCurrentItem() - 1;
        pager.v(previousPage, true);
    }

    public void btnPopUpNextClick(View v) {
        // Reachable only while the next arrow is visible, which means not on the last page (3).
        int nextPage = pager.getCurrentItem() + 1;
        pager.v(nextPage, true);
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

        backButton = (ImageButton) findViewById(R.id.imgPopUpBack);
        nextButton = (ImageButton) findViewById(R.id.imgPopUpNext);
        // The pager starts on page 0, so the back arrow begins hidden.
        backButton.setVisibility(View.INVISIBLE);

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new PopUpPagerAdapter(o());
        pager.setAdapter(adapter);
        // Install the no-op page transformer.
        pager.x(true, new NoOpPageTransformer());

        pager.setOnPageChangeListener(new ViewPager.h() {
            // When user is on the last page hide next button, on the first page hide back button.
            @Override
            public void b(int position, float positionOffset, int positionOffsetPixels) {
                // Page 3 is the last of four. Changing the page count means updating 3 here and
                // "/4" below together.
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

                TextView textView = (TextView) findViewById(R.id.lbPopUpPage);
                // Position is zero-based, so position 2 shows "3/4".
                textView.setText((position + 1) + "/4");
            }

            @Override
            public void a(int state) {
            }

            @Override
            public void c(int position) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class NoOpPageTransformer implements ViewPager.i {
    }
}
