/*
 * Stand-in under the shrunk name that CamActivity uses for its zoom helper: a thin layer over the
 * real PhotoViewAttacher of com.github.chrisbanes.photoview:library:1.2.4, mapping each member
 * that the app calls onto it.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

public class d extends PhotoViewAttacher {

    /** a(view, x, y): a tap on the photo; a(): a tap outside it. */
    public interface d_2 {
        void a(View view, float x, float y);

        void a();
    }

    /** The fit of the current bitmap, without the user's zoom and pan. */
    private final Matrix baseMatrix = new Matrix();

    public d(ImageView imageView) {
        super(imageView);
    }

    /** Maximum zoom. */
    public void e(float maximumScale) {
        setMaximumScale(maximumScale);
    }

    public void a(final d_2 listener) {
        setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override public void onPhotoTap(View view, float x, float y) {
                listener.a(view, x, y);
            }
        });
        setOnViewTapListener(new OnViewTapListener() {
            @Override public void onViewTap(View view, float x, float y) {
                listener.a();
            }
        });
    }

    /** Copies the user's zoom and pan: the display matrix (zoom x fit) with the fit taken out. */
    public void b(Matrix matrix) {
        Matrix inverseBase = new Matrix();
        baseMatrix.invert(inverseBase);
        matrix.set(getDisplayMatrix());
        matrix.preConcat(inverseBase);
    }

    /** Fits the new bitmap; update() also drops the zoom, which a(matrix) puts back. */
    public void k() {
        update();
        baseMatrix.set(getDisplayMatrix());
    }

    /** Puts back a zoom and pan that b(matrix) kept. */
    public void a(Matrix matrix) {
        setDisplayMatrix(matrix);
    }
}
