/*
 * A generic adapter for login records. Each row shows a name taken from a ServerEntity or a
 * UserEntity, plus a delete icon that reports the row position to a DeleteItemListener. Row views
 * are bound once through the ButterKnife ViewHolder and reused through the row tag.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.listener.DeleteItemListener;
import com.symetia.ceibaii.version.VersionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginListAdapter<T> extends BaseAdapter {

  private static final String TAG = LoginListAdapter.class.getSimpleName();

  private final Context context;
  private List<T> mAdapterList;
  private DeleteItemListener mDeleteItemListener;

  public LoginListAdapter(Context context, List<T> adapterList) {
    this.context = context;
    this.mAdapterList = adapterList;
  }

  public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
    this.mDeleteItemListener = deleteItemListener;
  }

  @Override
  public int getCount() {
    // There is no null check, so the list passed in must be non-null.
    return mAdapterList.size();
  }

  @Override
  public Object getItem(int i) {
    return mAdapterList.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder viewHolder;

    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.login_item, parent, false);
      viewHolder = new ViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = ((ViewHolder) convertView.getTag());
    }


    T t = mAdapterList.get(position);
    String recordName = "";
    // A ServerEntity shows its host name when advanced settings are shown and its server name
    // otherwise; any type other than the two handled here leaves the name empty.
    if (t instanceof ServerEntity) {
      ServerEntity serverEntity = (ServerEntity) t;
      recordName = VersionManager.INSTANCE.getLogin().showAdvanceSetting() ? serverEntity.getHostName() : serverEntity.getServerName();
    } else if (t instanceof UserEntity) {
      UserEntity userEntity = (UserEntity) t;
      recordName = userEntity.getUserName();
    }

    viewHolder.recordName.setText(recordName);

    // The listener is read at click time, so a listener set after binding still receives clicks;
    // the position is captured at bind time.
    viewHolder.delRecord.setOnClickListener(view -> {
      if (this.mDeleteItemListener == null) {
        return;
      }

      mDeleteItemListener.onDeleteItem(position);
    });

    // The delete icon's tag also carries the row position, stored in a map under the key
    // "position".
    Map<String, Integer> map = new HashMap<>();
    map.put("position", position);

    viewHolder.delRecord.setTag(map);


    return convertView;
  }

  /**
   * Only replaces the list; redrawing is left to the caller.
   */
  public void setAdapterList(List<T> adapterList) {
    this.mAdapterList = adapterList;
  }

  static class ViewHolder {
    @BindView(R.id.login_record_name)
    public TextView recordName;
    @BindView(R.id.login_delete_record)
    public ImageView delRecord;

    ViewHolder(View v) {
      ButterKnife.bind(this, v);
    }
  }
}
