/*
 * Shows a centered list dialog with a title, the caller's items and a trailing cancel entry, and
 * reports the chosen item's text to a listener. It extends AlertDialog but displays a separate
 * Dialog built in the constructor, so show is overridden to display that inner dialog. The
 * listener can be set at any time before a click.
 */
package com.symetia.ceibaii.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.CommonAdapter;
import com.symetia.ceibaii.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AlertSelector extends AlertDialog {
    private final List<String> mSelectItemList = new ArrayList<>();
    private final Dialog alertDialog;
    private ItemClickListener mItemClickListener;

    public AlertSelector(Activity activity, String mainTitle, List<String> items) {
        super(activity);

        // Adjusts the activity's screen density before inflating, so the layout is sized under
        // that setting.
        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(activity, activity.getApplication());

        mSelectItemList.addAll(items);
        // Cancel is appended last, so its position equals items.size().
        mSelectItemList.add(activity.getResources().getString(R.string.alert_cancel));

        alertDialog = new Dialog(getContext(), R.style.DialogStyle);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_selector, null);
        alertDialog.setContentView(view);

        TextView alert_title = view.findViewById(R.id.alert_selector_title);
        alert_title.setText(mainTitle);

        ListView mListView = view.findViewById(R.id.alert_selector_listView);
        mListView.setOnItemClickListener((parent, view1, position, id) -> {
            if (mItemClickListener != null) {
                // Positions below items.size() are real items, while the cancel row only
                // dismisses; the dialog is dismissed even when no listener is set.
                if (position < items.size()) {
                    mItemClickListener.onItemClick(mSelectItemList.get(position));
                }
            }

            alertDialog.dismiss();
        });

        setAdapter(mListView);

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        final DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Takes 90% of the display width, e.g. 1080 px gives 972.
        lp.width = (int)((double)width*0.9);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Shows the inner Dialog rather than this AlertDialog itself.
     */
    public void show() {
        alertDialog.show();
    }

    private void setAdapter(ListView listView) {
        // The adapter reads mSelectItemList, so it lists both the items and the cancel entry.
        listView.setAdapter(new CommonAdapter<String>(getContext(), mSelectItemList, R.layout.alert_selector_item) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                View view = holder.getConvertView();
                TextView textView = view.findViewById(R.id.alert_selector_item_textView);
                textView.setText(item);
            }
        });
    }

    public interface ItemClickListener {
        /**
         * Receives the text of the chosen item, not its position.
         */
        void onItemClick(String key);
    }
}
