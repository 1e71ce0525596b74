/*
 * Binds each Node to a reusable list row holding a tree icon, a logo, the name and a checkbox.
 * Rows are recycled through a ViewHolder kept in the view's tag. The checkbox appears only when
 * the inherited isShowCheckbox flag is set, and each row is indented by the node's depth. Checkbox
 * clicks go straight to the base class handler, with the node attached as the checkbox's tag.
 */
package com.symetia.treeview.helper;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.treeview.R;
import com.symetia.treeview.entity.Node;

import java.lang.ref.WeakReference;
import java.util.List;

public class CarListTreeAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * Held weakly; getConvertView dereferences it for colours and the indent dimension.
     */
    private final WeakReference<Context> weakReference;

    public CarListTreeAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) {
        super(tree, context, datas, defaultExpandLevel);
        weakReference = new WeakReference<>(context);
    }

    private static final class ViewHolder {
        private ImageView rootIcon;
        private ImageView carLogo;
        private TextView carCodeName;
        private CheckBox carMark;
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.carlist_tree_item, parent, false);
            holder = new ViewHolder();
            holder.rootIcon = convertView.findViewById(R.id.tree_root_icon);
            holder.carLogo = convertView.findViewById(R.id.tree_car_logo);
            holder.carCodeName = convertView.findViewById(R.id.tree_car_codename);
            holder.carMark = convertView.findViewById(R.id.tree_car_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.carMark.setVisibility(isShowCheckbox ? View.VISIBLE : View.GONE);
        // An icon of -1 hides the image with INVISIBLE rather than GONE, so the row keeps that
        // space and names stay aligned.
        if (node.getIcon() == -1) {
            holder.rootIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.rootIcon.setVisibility(View.VISIBLE);
            holder.rootIcon.setImageResource(node.getIcon());
        }
        holder.carCodeName.setTextColor(weakReference.get().getResources().getColor(node.getGroupId() != Node.VEHICLE_GROUPID ? R.color.car_group_color : R.color.car_item_color));
        holder.carLogo.setImageResource(node.getLogo());
        holder.carCodeName.setText(node.getName());
        // Long names shrink: a 21-character name gets 12sp, while a 20-character or null name gets
        // 14sp.
        if (node.getName() != null && node.getName().length() > 20) {
            holder.carCodeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            holder.carCodeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // Tagging the checkbox with its node lets the click handler find the toggled node, and
        // resetting the tag on each bind keeps recycled rows pointing at the current node.
        holder.carMark.setTag(node);
        holder.carMark.setChecked(node.isChecked());
        holder.carMark.setOnClickListener(view -> OnTreeMarkClick(view));
        // The indent in pixels is depth times the dimension: at level 2 with a 16px dimension, the
        // left padding is 32px.
        convertView.setPadding((int) (node.getLevel() * weakReference.get().getResources().getDimension(R.dimen.tree_padding_level)), 0, 0, 0);
        return convertView;
    }

    @Override
    public void OnTreeMarkClick(View v) {
        super.OnTreeMarkClick(v);
    }
}
