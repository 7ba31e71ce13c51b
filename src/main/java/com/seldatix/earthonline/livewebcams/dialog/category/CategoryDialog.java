/*
 * Lists the repository's categories and, on a tap, passes that category's webcams to the listener
 * and closes. The chosen index lives in a static field, so it persists between dialogs. That field
 * drives which row the adapter highlights and where the list scrolls on opening. Picking a
 * category resets CountryDialog's index to 0. The list is sized from the activity's root height
 * and CamListActivity.imageSizes, and the window is lifted slightly in portrait.
 */
package com.seldatix.earthonline.livewebcams.dialog.category;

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
import com.seldatix.earthonline.livewebcams.dialog.country.CountryDialog;
import com.seldatix.earthonline.livewebcams.model.Webcam;
import com.seldatix.earthonline.livewebcams.util.Toaster;
import com.seldatix.earthonline.livewebcams.util.Units;

import java.util.ArrayList;
import java.util.List;

public class CategoryDialog extends AnchoredDialog {

    /**
     * Shared by every instance and read by the adapter. It starts at 0, so the first category is
     * highlighted until one is picked.
     */
    public static short selectedIndex;
    private CategorySelectionListener listener;

    public CategoryDialog(final Activity activity, final CategorySelectionListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_dialog_layout);

        final CamRepository repo = CamRepository.getInstance();
        final String[] categories = repo.getCategories();
        final ListView categoryList = (ListView) findViewById(R.id.cam_list_category_list_view);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                selectedIndex = (short) position;
                // Any country index picked earlier falls back to 0 whenever a category is chosen.
                CountryDialog.selectedIndex = 0;

                Webcam[] cams = repo.getCamsByCategory(selectedIndex);
                if (cams.length > 0) {
                    // Load mode is off for index 1 and for the last category. For example, with 6
                    // categories, indexes 1 and 5 pass false and all others pass true.
                    listener.onCategoryPicked(cams,
                            selectedIndex != 1 && selectedIndex != categories.length - 1);
                } else {
                    Toaster.show(activity, activity.getString(R.string.msg_empty));
                }

                // The dialog closes in both cases, so an empty category leaves only the toast.
                CategoryDialog.this.dismiss();
            }
        });

        final List<CategoryItemView.CategoryData> categoryDataList = new ArrayList<>(categories.length);
        for (final String category : categories) {
            // -1 means no icon, so every row here shows its title with the icon hidden.
            categoryDataList.add(new CategoryItemView.CategoryData(category, -1));
        }

        categoryList.setAdapter(new CategoryAdapter(activity, categoryDataList));
        // Scrolls so the remembered category is in view when the dialog reopens.
        categoryList.setSelection(selectedIndex);

        ViewGroup.LayoutParams listLp = categoryList.getLayoutParams();

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // For example, imageSizes[1] of 300 px gives a 570 px wide list, with a height equal
            // to the root layout's height minus 100 sp.
            listLp.width = (int) (CamListActivity.imageSizes[1] * 1.9f);
            listLp.height = activity.findViewById(R.id.cam_list_root_layout).getHeight()
                    - Units.toPixels(100, TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDisplayMetrics());

        } else {
            // Landscape widens the factor to 2.2 (660 px for 300) and reserves only 50 sp of
            // height.
            listLp.width = (int) (CamListActivity.imageSizes[1] * 2.2f);
            listLp.height = activity.findViewById(R.id.cam_list_root_layout).getHeight()
                    - Units.toPixels(50, TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        final Window dialogWindow = getWindow();
        if (dialogWindow != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            final WindowManager.LayoutParams dialogWinLp = dialogWindow.getAttributes();
            // This replaces the y the base class set rather than adding to it; for example, a 200
            // px bottom margin gives y = -20, a small lift.
            dialogWinLp.y = (int) (-0.1f * ((RelativeLayout.LayoutParams)
                    activity.findViewById(R.id.cam_list_body_container).getLayoutParams()).bottomMargin);
        }
    }

    public interface CategorySelectionListener {

        void onCategoryPicked(Webcam[] cams, boolean enableLoadMode);
    }

    private static class CategoryAdapter extends ArrayAdapter<CategoryItemView.CategoryData> {

        CategoryAdapter(final Context context,
                        final List<CategoryItemView.CategoryData> categoryDataList) {
            super(context, 0, categoryDataList);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Recycled rows are rebound every time, because bind resets every style the highlight
            // changes.
            CategoryItemView view = (CategoryItemView) convertView;

            if (view == null) {
                view = CategoryItemView.newView(parent);
            }

            view.bind(getItem(position), selectedIndex == position);

            return view;
        }
    }

}
