/*
 * Draws one country row as a title and flag icon, with a stronger style for the selected country.
 * create inflates a layout whose root is this class; the constructor inflates the children into
 * the view and caches them, and bind then restyles the row for an Item and a selection flag.
 */
package com.seldatix.earthonline.livewebcams.dialog.country;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.util.Units;

public class CountryItemView extends RelativeLayout {

    private TextView titleView;
    private ImageView iconView;
    /**
     * Read once from the freshly inflated title, so unselected rows can restore the original color
     * after a recycled view was shown as selected.
     */
    private int defaultTextColor;

    static CountryItemView create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return (CountryItemView) inflater.inflate(R.layout.country_item_view, parent, false);
    }

    public CountryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true merges the children into this view, so the findViewById calls in
        // bindViews only work after this inflate.
        LayoutInflater.from(context)
                .inflate(R.layout.country_item_view_children, this, true);
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.countryItem_titleTextView);
        iconView = (ImageView) findViewById(R.id.countryItem_imageView);
        defaultTextColor = titleView.getTextColors().getDefaultColor();
    }

    public void bind(Item item, boolean isSelected) {
        if (isSelected) {
            // Selected rows get large bold HTML text in solid white and a 42dp icon; the other
            // branch restores plain text, the cached color and a 34dp icon. Both branches set the
            // same properties because rows are recycled.
            titleView.setText(Html.fromHtml("<big><b>" + item.label + "</b></big>"));
            titleView.setTextColor(getResources().getColor(R.color.solid_white));
            titleView.setTypeface(null, Typeface.BOLD_ITALIC);
            // The icon's existing layout params object is changed in place.
            iconView.getLayoutParams().height = Units.toPixels(42,
                    TypedValue.COMPLEX_UNIT_DIP, getResources().getDisplayMetrics());
        } else {
            titleView.setText(item.label);
            titleView.setTextColor(defaultTextColor);
            titleView.setTypeface(null, Typeface.NORMAL);
            iconView.getLayoutParams().height = Units.toPixels(34,
                    TypedValue.COMPLEX_UNIT_DIP, getResources().getDisplayMetrics());
        }

        // -1 is the sentinel from the flag lookup; GONE hides the icon so it takes no space.
        if (item.iconResId != -1) {
            iconView.setImageDrawable(getResources().getDrawable(item.iconResId));
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setImageDrawable(null);
            iconView.setVisibility(GONE);
        }
    }

    /**
     * Row data: the label text and a flag drawable id, with -1 meaning no flag.
     */
    static class Item {
        String label;
        int iconResId;

        Item(String label, int iconResId) {
            this.label = label;
            this.iconResId = iconResId;
        }
    }

}
