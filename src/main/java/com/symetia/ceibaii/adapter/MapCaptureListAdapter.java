/*
 * Lists capture channels. Each row is labelled with a localized prefix followed by the channel
 * value, and only the row whose position equals index shows the select icon. Each row's text view
 * is tagged with a map holding its position and the adapter's type string, so code reading the tag
 * gets both values.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.ChannelInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapCaptureListAdapter extends BaseAdapter {

  private static final String TAG = MapCaptureListAdapter.class.getSimpleName();

  private final WeakReference<Context> contextWeakReference;
  private final List<ChannelInfo> mChannelInfos;
  private final String type;

  /**
   * Starts at 0, so the first row is marked until setIndex changes it; setIndex itself does not
   * trigger a redraw.
   */
  private int index = 0;

  public MapCaptureListAdapter(Context context, List<ChannelInfo> channelInfos, String type) {
    this.contextWeakReference = new WeakReference<>(context);
    this.mChannelInfos = channelInfos;
    this.type = type;
  }

  @Override
  public int getCount() {
    return mChannelInfos == null ? 0 : mChannelInfos.size();
  }

  @Override
  public Object getItem(int i) {
    return null;
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  public void setIndex(int index) {
    this.index = index;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    if (convertView == null) {
      // Inflated without a parent, so layout parameters on the item's root view are not applied.
      convertView = LayoutInflater.from(contextWeakReference.get()).inflate(R.layout.map_capture_list_item, null);
      viewHolder = new ViewHolder();
      viewHolder.itemText = (TextView) convertView.findViewById(R.id.map_cap_list_item_tv);
      viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // Example: with index 2, only row 2 shows the icon and every other row hides it with GONE.
    viewHolder.selectIcon.setVisibility(index == position ? View.VISIBLE : View.GONE);
    if (!mChannelInfos.isEmpty()) {
      // String.format joins the channel prefix and the channel value with no separator between
      // them.
      viewHolder.itemText.setText(String.format("%s%s", contextWeakReference.get().getString(R.string.map_snapshot_channel), mChannelInfos.get(position).getChannel()));
    }

    // The map is rebuilt on every bind, so the tag always matches the row's current position.
    Map<String, Object> map = new HashMap<>();
    map.put("position", position);
    map.put("type", type);

    viewHolder.itemText.setTag(map);

    return convertView;
  }

  private static final class ViewHolder {
    private TextView itemText;
    private ImageView selectIcon;
  }
}
