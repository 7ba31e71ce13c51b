/*
 * Row view for the category list. It inflates its children into itself and remembers the title's
 * initial text color. bind switches between a highlighted style and a plain style depending on
 * whether the row is the selected one. Both branches set every property the other changes, so
 * recycled rows never keep a stale style.
 */
package com.seldatix.earthonline.livewebcams.dialog.category;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.util.Units;

public class CategoryItemView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private int defaultTextColor;

    /**
     * The parent is used only for layout params and the view is not attached; the list adds the
     * returned row itself.
     */
    static CategoryItemView newView(final ViewGroup parent) {
        return (CategoryItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item_view, parent, false);
    }

    public CategoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.category_item_view_children, this, true);
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.categoryItem_titleTextView);
        iconView = (ImageView) findViewById(R.id.categoryItem_imageView);

        // Captured once at construction so bind can restore the layout's color after a row stops
        // being highlighted.
        defaultTextColor = titleView.getTextColors().getDefaultColor();
    }

    public void bind(CategoryItemView.CategoryData data, boolean highlight) {
        if (highlight) {
            titleView.setText(Html.fromHtml("<big><b>" + data.title + "</b></big>"));
            titleView.setTextColor(getResources().getColor(R.color.solid_white));
            titleView.setTypeface(null, Typeface.BOLD_ITALIC);
            // The icon height is converted from dp on each bind; for example, 42 dp is 84 px at
            // density 2.
            iconView.getLayoutParams().height = Units.toPixels(42, TypedValue.COMPLEX_UNIT_DIP, getResources().getDisplayMetrics());
        } else {
            titleView.setText(data.title);
            titleView.setTextColor(defaultTextColor);
            titleView.setTypeface(null, Typeface.NORMAL);
            iconView.getLayoutParams().height = Units.toPixels(34, TypedValue.COMPLEX_UNIT_DIP, getResources().getDisplayMetrics());
        }

        // -1 means no icon: the image is cleared and the view is removed from the layout.
        if (data.iconRes != -1) {
            iconView.setImageDrawable(getResources().getDrawable(data.iconRes));
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
        }
    }

    static class CategoryData {

        String title;
        /**
         * Drawable resource id, or -1 for none; the constructor always overwrites this default.
         */
        int iconRes = -1;

        CategoryData(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }
}
