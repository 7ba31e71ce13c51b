/*
 * Lists the repository's countries as flag-and-name rows in an anchored dialog and passes the
 * chosen country's webcams to a listener. onCreate turns "name:flagKey" strings into
 * CountryItemView.Item rows, finding each flag by reflection, then sizes the list against the
 * activity's root layout; onStart shifts the window in portrait. The static selectedIndex outlives
 * each dialog, so a reopened dialog highlights and scrolls to the last pick. Picking a country
 * also resets CategoryDialog's selection to 0.
 */
package com.seldatix.earthonline.livewebcams.dialog.country;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.activity.CamListActivity;
import com.seldatix.earthonline.livewebcams.dialog.AnchoredDialog;
import com.seldatix.earthonline.livewebcams.dialog.category.CategoryDialog;
import com.seldatix.earthonline.livewebcams.model.Webcam;
import com.seldatix.earthonline.livewebcams.util.Units;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CountryDialog extends AnchoredDialog {

    /**
     * Shared by all instances and read by CountryAdapter to choose the highlighted row; holds the
     * list position as a short.
     */
    public static short selectedIndex = 0;
    private OnCountrySelectedListener listener;

    public CountryDialog(Activity activity, OnCountrySelectedListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_dialog_layout);
        final CamRepository repository = CamRepository.getInstance();
        ListView listView = (ListView) findViewById(R.id.cam_list_country_list_view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the query so getCamsByCountry and any later adapter
                // pass use the same position; the category selection goes back to its first entry
                // whenever the country changes.
                selectedIndex = (short) position;
                CategoryDialog.selectedIndex = 0;
                Webcam[] webcams = repository.getCamsByCountry(selectedIndex);
                listener.onCountrySelected(webcams);
                dismiss();
            }
        });

        // Each entry has the form "name:flagKey"
        String[] countries = repository.getCountries();
        List<CountryItemView.Item> items = new ArrayList<>(countries.length);
        for (String country : countries) {
            // Each entry must contain a colon, or index 1 throws ArrayIndexOutOfBoundsException;
            // e.g. "France:fr" gives label "France" and flag key "fr", which is looked up as
            // fl_fr.
            String countryName = country.split(":")[0];
            String icon = country.split(":")[1];
            items.add(new CountryItemView.Item(countryName, getFlagResId(icon)));
        }
        CountryAdapter countryAdapter = new CountryAdapter(activity, items);

        listView.setAdapter(countryAdapter);
        // Scrolls so that a reopened dialog shows the previously chosen country.
        listView.setSelection(selectedIndex);

        // Width is 1.9 times (portrait) or 2.2 times (landscape) the second imageSizes entry;
        // height is the root layout's current height minus 100sp (portrait) or 50sp (landscape),
        // e.g. a 1600px root with a scaled density of 2 gives 1600 - 200 = 1400px. The params
        // object is changed in place.
        ViewGroup.LayoutParams listParams = listView.getLayoutParams();
        Configuration config = activity.getResources().getConfiguration();
        if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            listParams.width = (int) (CamListActivity.imageSizes[1] * 1.9f);
            listParams.height = activity.findViewById(R.id.cam_list_root_layout)
                    .getHeight() - Units.toPixels(100, TypedValue.COMPLEX_UNIT_SP,
                    activity.getResources().getDisplayMetrics());
        } else {
            listParams.width = (int) (CamListActivity.imageSizes[1] * 2.2f);
            listParams.height = activity.findViewById(R.id.cam_list_root_layout)
                    .getHeight() - Units.toPixels(50, TypedValue.COMPLEX_UNIT_SP,
                        activity.getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window win =  this.getWindow();
        if (win != null) {
            Configuration config = activity.getResources().getConfiguration();
            if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams)(activity.findViewById(R.id.cam_list_body_container)
                                .getLayoutParams());
                // The y offset is minus a tenth of the body container's bottom margin, e.g. a
                // 300px margin gives y = -30; the attributes object is modified in place.
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.y = (int)(params.bottomMargin * (-0.1f));
            }
        }
    }


    // Looks up the flag drawable by name; -1 when there is none.
    private int getFlagResId(String key) {
        try {
            // Reads the static int field of the generated R.drawable class, e.g. key "de" reads
            // fl_de; any exception, such as a missing field, maps to -1, which CountryItemView
            // treats as no icon.
            Field field = R.drawable.class.getField("fl_" + key);
            return field.getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Passes resource id 0 to ArrayAdapter because getView builds its rows through
     * CountryItemView.create instead of letting the adapter inflate them.
     */
    private static class CountryAdapter extends ArrayAdapter<CountryItemView.Item> {

        CountryAdapter(Context context, List<CountryItemView.Item> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is a row this adapter returned earlier, so the cast holds;
            // bind resets every styled property, so nothing from the row's previous item carries
            // over.
            CountryItemView listItemView = (CountryItemView) convertView;
            if (listItemView == null) {
                listItemView = CountryItemView.create(parent);
            }
            CountryItemView.Item currentItem = getItem(position);
            listItemView.bind(currentItem, selectedIndex == position);
            return listItemView;
        }
    }

    /**
     * Receives the picked country's webcams from the item click, before the dialog is dismissed.
     */
    public interface OnCountrySelectedListener {
        void onCountrySelected(Webcam[] webcams);
    }

}
