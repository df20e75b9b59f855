/*
 * Shows a full-screen hint with the side-pose picture and the shared take-the-photo text; the
 * close button and the back key both finish it with the fade animations.
 */
package org.zalrora.app3davatarbody;

import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.utils.AppUtils;

public class InstructionsSidePicturePopUp extends AppCompatActivity {

    public void btnPopUpCloseClick(View v) {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_side_picture_pop_up);

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // The display size in pixels is passed as the target width and height for decoding
        // p3_side.
        display.getSize(point);

        ImageView picture = findViewById(R.id.imgPopUpSide);
        picture.setImageBitmap(AppUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.p3_side, point.x, point.y));

        TextView text = findViewById(R.id.lbPopUpText);
        // Html.fromHtml applies any markup in the string resource to the label.
        text.setText(Html.fromHtml(getString(R.string.lb_take_the_photo_when)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling does not also finish the
        // activity without the fade transition.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
