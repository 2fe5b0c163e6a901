// Stand-in for DynamicGrid's DynamicGridView (org.askerov.dynamicgrid; served only from jcenter,
// now gone): a GridView with an edit mode. startEditMode(position) picks up that item; where the
// finger lifts, the adapter (a BaseDynamicGridAdapter) moves it, if both places may be reordered,
// and the drop listener is told. Items are not animated while dragged, and do not wobble.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean inEditMode);
    }

    private boolean editMode;

    /** The position of the item being dragged; INVALID_POSITION when none is. */
    private int dragPosition = INVALID_POSITION;

    private OnDropListener onDropListener;

    private OnEditModeChangeListener onEditModeChangeListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Items never wobble here, so this changes nothing. */
    public void setWobbleInEditMode(boolean wobbleInEditMode) {
    }

    public void setOnDropListener(OnDropListener listener) {
        this.onDropListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        this.onEditModeChangeListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Enters edit mode and starts dragging the item at position (the one under the finger).
     */
    public void startEditMode(int position) {
        if (!editMode) {
            editMode = true;
            if (onEditModeChangeListener != null) {
                onEditModeChangeListener.onEditModeChanged(true);
            }
        }
        dragPosition = position;
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
        if (onEditModeChangeListener != null) {
            onEditModeChangeListener.onEditModeChanged(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                BaseDynamicGridAdapter adapter = (BaseDynamicGridAdapter) getAdapter();
                if (target != INVALID_POSITION && target != dragPosition
                        && adapter.canReorder(dragPosition) && adapter.canReorder(target)) {
                    adapter.reorderItems(dragPosition, target);
                }
                dragPosition = INVALID_POSITION;
                if (onDropListener != null) {
                    onDropListener.onActionDrop();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                return true;
            // Moves are swallowed; DynamicGrid swaps items while the finger crosses them.
            default:
                return true;
        }
    }
}
