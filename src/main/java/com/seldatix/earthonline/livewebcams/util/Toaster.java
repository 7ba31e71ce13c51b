/*
 * Shows a short toast with a custom layout and 20sp text, centered and then offset by host. On
 * CamListActivity in portrait it is lifted by half the body container's bottom margin; in
 * landscape it moves left by half the action bar's width and up 15sp. Any other activity lifts it
 * 15sp.
 */
package com.seldatix.earthonline.livewebcams.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.activity.CamListActivity;

public class Toaster {

    public static void show(Activity context, String msg) {
        showWithSize(context, msg, 20, Toast.LENGTH_SHORT);
    }

    private static void showWithSize(Activity context, String msg, float textSize,
                                     int duration) {
        LayoutInflater inflater = context.getLayoutInflater();
        View customView = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) context.findViewById(R.id.toast_layout_root));
        TextView textView = (TextView) customView.findViewById(R.id.toast_text_view);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setText(msg);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(customView);
        // The body container and action bar views looked up below are only sought in
        // CamListActivity.
        if(context instanceof CamListActivity) {
            Configuration config = context.getResources().getConfiguration();
            if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams)(context.findViewById(R.id.cam_list_body_container)
                                .getLayoutParams());

                // With CENTER gravity a negative y moves the toast up, e.g. a 400px bottom margin
                // lifts it 200px.
                toast.setGravity(Gravity.CENTER, 0, params.bottomMargin/(-2));
            } else {
                View actionBar = context.findViewById(R.id.cam_list_action_bar_container);
                int actionBarWidth = actionBar.getWidth();
                // A negative x moves it left, e.g. a 300px action bar gives -150; y is 15sp
                // converted to pixels and negated to move it up.
                toast.setGravity(Gravity.CENTER, actionBarWidth/(-2),
                        Units.toPixels(15, TypedValue.COMPLEX_UNIT_SP, context.getResources().getDisplayMetrics())
                                * (-1));
            }
        } else {
            toast.setGravity(Gravity.CENTER, 0, Units.toPixels(15, TypedValue.COMPLEX_UNIT_SP, context.getResources().getDisplayMetrics())
                    * (-1));
        }
        toast.show();
    }

}
