/*
 * Wraps the image, label and optional overlay views of one list row together with the webcam shown
 * in it. The state field marks whether the row's image has been filled. setImage sets DIRTY, and
 * reset returns the row to CLEAR with empty, hidden views, so callers can tell a filled row from
 * an empty one.
 */
package com.seldatix.earthonline.livewebcams;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.earthonline.livewebcams.model.Webcam;

/**
 * Data holder for list item views
 */
public class CamViewHolder {
    public enum ViewState { CLEAR, DIRTY }

    private ImageView image;
    private TextView label;
    private ImageView overlay;
    private ViewState state = ViewState.CLEAR;
    private Webcam cam;

    public CamViewHolder(ImageView image, TextView label, ImageView overlay) {
        this.image = image;
        this.label = label;
        this.overlay = overlay;
    }

    public void setImage(Bitmap bitmap) {
        this.image.setImageBitmap(bitmap);
        state = ViewState.DIRTY;
    }

    /**
     * Returns null when no drawable is set; any drawable that is present is assumed to be a
     * BitmapDrawable.
     */
    public Bitmap getImage() {
        Bitmap bm = null;
        BitmapDrawable bd = (BitmapDrawable) image.getDrawable();
        if (bd != null) {
            bm = bd.getBitmap();
        }
        return bm;
    }

    public void setText(String text) {
        this.label.setText(text);
    }

    public TextView getLabel() {
        return this.label;
    }

    public void setOverlay(Drawable drawable) {
        overlay.setImageDrawable(drawable);
    }

    /**
     * INVISIBLE keeps the views' layout space, so the row does not resize; the image view is left
     * as it is.
     */
    public void setVisible(boolean isVisible) {
        label.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        if (overlay != null) {
            overlay.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The null checks here and in setVisible allow a holder built without an overlay view;
     * setOverlay has no such check.
     */
    public void reset() {
        image.setImageDrawable(null);
        label.setVisibility(View.INVISIBLE);
        label.setText("");
        if (overlay != null) {
            overlay.setVisibility(View.INVISIBLE);
            overlay.setImageDrawable(null);
        }
        state = ViewState.CLEAR;
    }

    public void setState(ViewState state) {
        this.state = state;
    }

    public ViewState getState() {
        return state;
    }

    public Webcam getCam() {
        return cam;
    }

    public void setCam(Webcam cam) {
        this.cam = cam;
    }

}
