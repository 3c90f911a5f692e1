/*
 * Backs a grid of photo items with a selection toggle on each cell. getView inflates or reuses a
 * cell through a ViewHolder, shows a placeholder drawable for "camera_default" paths and otherwise
 * asks BitmapCache to load the thumbnail into the cell's ImageView. The cell's checked state comes
 * from the selectedItems list passed in, which the adapter keeps by reference alongside items.
 * Toggle clicks go to the registered OnCheckChangeListener with the cell position and that cell's
 * choose button. The constructor casts its context to Activity, so it must be given one.
 */
package com.example.xx.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {

    /**
     * Log tag built from the runtime class's simple name.
     */
    final String TAG = getClass().getSimpleName();
    private Context mContext;

    BitmapCache bitmapCache;
    private ArrayList<PhotoItem> items;
    private ArrayList<PhotoItem> selectedItems;
    private OnCheckChangeListener checkListener;

    /**
     * Filled from the default display in the constructor.
     */
    DisplayMetrics dm;

    /**
     * Applies a loaded bitmap only if the ImageView still carries the path it was loaded for, so a
     * cell rebound to another photo keeps its newer image.
     */
    BitmapCache.BitmapLoadCallback loadCallback = new BitmapCache.BitmapLoadCallback() {
        @Override
        public void onBitmapLoaded(ImageView iv, Bitmap bmp, Object... o) {

            if (iv == null || bmp == null) {
                Log.e(TAG, "callback, bmp null");
                return;
            }

            // The first extra argument is compared with the image path that getView stored as the
            // view's tag.
            String tag = (String) o[0];
            if (tag == null || !tag.equals(iv.getTag())) {
                Log.e(TAG,  "callback, bmp not match");
                return;
            }

            iv.setImageBitmap(bmp);
        }
    };

    public PhotoAdapter(Context context, ArrayList<PhotoItem> items, ArrayList<PhotoItem> selectedItems) {
        this.mContext = context;
        this.bitmapCache = new BitmapCache();
        this.items = items;
        this.selectedItems = selectedItems;

        // The Activity cast throws ClassCastException for any other kind of Context.
        dm = new DisplayMetrics();
        ((Activity) this.mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    public void setCheckListener(OnCheckChangeListener onCheckChangeListener) {
        this.checkListener = onCheckChangeListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no cell to recycle, so a new one is inflated and its child
        // views are cached in a holder stored as the view tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(AppHelper.getLayoutId("plugin_camera_select_imageview"), parent, false);
            holder.imageView = (ImageView) convertView.findViewById(AppHelper.getViewId("image_view"));
            holder.toggleButton = (ToggleButton) convertView.findViewById(AppHelper.getViewId("toggle_button"));
            holder.chooseButton = (Button) convertView.findViewById(AppHelper.getViewId("choosedbt"));
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Positions past the end of the list fall back to the "camera_default" marker, and any
        // path containing that marker shows the no-pictures drawable.
        String path = items != null && items.size() > position ? items.get(position).imagePath : "camera_default";
        if (path.contains("camera_default")) {
            holder.imageView.setImageResource(AppHelper.getDrawableId("plugin_camera_no_pictures"));
        } else {
            PhotoItem item = items.get(position);

            // The tag is set before loading so that loadCallback can reject bitmaps meant for an
            // earlier binding of this view.
            holder.imageView.setTag(item.imagePath);
            bitmapCache.load(holder.imageView, item.thumbnailPath, item.imagePath, loadCallback);
        }

        // onClick reads these position tags back to know which item was toggled.
        holder.toggleButton.setTag(position);
        holder.chooseButton.setTag(position);
        // A fresh listener is attached on each bind so it holds this cell's current choose button.
        holder.toggleButton.setOnClickListener(new CheckClickListener(holder.chooseButton));
        // Checked state and choose-button visibility are reset on every bind, because a recycled
        // cell may still show another position's state.
        if (selectedItems.contains(items.get(position))) {
            holder.toggleButton.setChecked(true);
            holder.chooseButton.setVisibility(View.VISIBLE);
        } else {
            holder.toggleButton.setChecked(false);
            holder.chooseButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a cell's child views so findViewById runs only when the cell is first inflated.
     */
    private class ViewHolder {
        public ImageView imageView;
        public ToggleButton toggleButton;
        public Button chooseButton;
    }

    /**
     * Forwards toggle clicks to checkListener, together with the choose button of the same cell.
     */
    private class CheckClickListener implements View.OnClickListener {

        Button button;
        public CheckClickListener(Button btn) {
            button = btn;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof ToggleButton) {
                ToggleButton checkBtn = (ToggleButton) v;
                // The position comes from the tag set in getView, and isChecked already holds the
                // new state because the toggle flips before its click listener runs.
                int position = (Integer) checkBtn.getTag();
                // Clicks are dropped when no listener is set or the position is outside the
                // current items.
                if (null != items && checkListener != null && position < items.size()) {
                    checkListener.onCheckChanged(checkBtn, position, checkBtn.isChecked(), button);
                }
            }
        }
    }

    /**
     * Receives the toggle, the item position, its new checked state and the cell's choose button.
     */
    public interface OnCheckChangeListener {
        public void onCheckChanged(ToggleButton button, int position, boolean ischecked, Button btn);
    }
}
