/*
 * A list row view that inflates its own child layout when constructed, caches the title TextView,
 * and shows an item's title either as plain text or as large bold text. Callers obtain rows
 * through inflate, then call setItem for each item.
 */
package com.seldatix.earthonline.livewebcams.dialog;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldatix.earthonline.livewebcams.R;

public class ItemView extends RelativeLayout {
	
	private TextView titleView;

    /**
     * The cast requires item_view's root element to be an ItemView. Passing false for attachToRoot
     * leaves adding the row to the caller, such as an adapter.
     */
    public static ItemView inflate(ViewGroup parent) {
	    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	    ItemView view = (ItemView) inflater.inflate(R.layout.item_view, parent, false);
	    return view;
    }
    
    public static class ItemData {
        String title;

        public ItemData(String title) {
            this.title = title;
        }
    }

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The children must be inflated into this view before findViews runs, or findViewById
        // would find no title view.
        LayoutInflater.from(context).inflate(R.layout.item_view_children, this, true);
		findViews();
    }
	
	private void findViews(){
        titleView = (TextView) findViewById(R.id.item_titleTextView);
	}


	
	public void setItem(ItemData item, boolean isExternalWebcam){
		// External webcams get their title wrapped in big and bold tags and rendered through
		// Html.fromHtml. Other items show the raw title.
		if(isExternalWebcam){
			final String titleBold = "<big><b>" + item.title + "</b></big>";
			titleView.setText(Html.fromHtml(titleBold));
		}else
            titleView.setText(item.title);
	}

}
