/*
 * Keyword search over all webcams in the repository. The button handler trims and lower-cases the
 * input, and searchCams keeps each camera whose description contains any one of the words. A
 * non-empty result goes to the listener before the dialog closes. An empty result only shows a
 * toast and keeps the dialog open for another try.
 */
package com.seldatix.earthonline.livewebcams.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.model.Webcam;
import com.seldatix.earthonline.livewebcams.util.Strings;
import com.seldatix.earthonline.livewebcams.util.Toaster;

import java.util.LinkedList;
import java.util.List;

public class SearchDialog extends AnchoredDialog {

    private SearchListener listener;

    public SearchDialog(Activity activity, SearchListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_dialog_layout);

        final EditText et = (EditText) findViewById(R.id.search_dialog_keywords_input);

        findViewById(R.id.search_dialog_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = et.getText().toString();
                // Blank or empty input does nothing, not even a toast.
                if (Strings.isNotBlank(input)) {
                    Webcam[] cams = searchCams(input.trim().toLowerCase());

                    if (cams.length > 0) {
                        listener.onResults(cams);
                        SearchDialog.this.dismiss();
                    } else {
                        Toaster.show(activity, activity.getString(R.string.msg_not_found));
                    }
                }
            }
        });

        Window window = getWindow();
        if (window != null) {
            // Clearing these flags lets the keyword field take focus and bring up the soft
            // keyboard inside the dialog.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private Webcam[] searchCams(String keywordsString) {
        List<Webcam> results = new LinkedList<>();

        for (Webcam cam : CamRepository.getInstance().getCams()) {
            String desc = cam.getDescription().toLowerCase();
            // Keywords are OR-ed: "beach paris" matches a description that contains only "Paris".
            // The break adds each camera once even if several words match, and results keep
            // repository order.
            for (String keyword : keywordsString.split("\\s+")) {
                if (desc.contains(keyword)) {
                    results.add(cam);
                    break;
                }
            }
        }

        return results.toArray(new Webcam[results.size()]);
    }

    public interface SearchListener {

        void onResults(Webcam[] results);
    }
}
