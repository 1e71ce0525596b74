/*
 * Renders one row of the vehicle/group tree: the expand icon, logo, name and check box for a Node,
 * indented by the node's depth. It reuses row views through a ViewHolder and forwards check-box
 * clicks to the base adapter's mark listener.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.Node;
import com.symetia.ceibaii.utils.GlobalDataUtils;

import java.util.List;

public class CarListTreeAdapter<T> extends TreeListViewAdapter<T> {

    private final Context mContext;

    public CarListTreeAdapter(ListView mTree, Context context, List<T> datas, int type) {
        super(mTree, context, datas, type);
        this.mContext = context;
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {

        // Views are found once when the row is inflated and then cached in the tag. Every branch
        // below sets its view's state explicitly, because a recycled row still shows the previous
        // node's values.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.carlist_tree_item, parent,  false);
            viewHolder = new ViewHolder();
            viewHolder.rootIcon = convertView.findViewById(R.id.tree_root_icon);
            viewHolder.carLogo = convertView.findViewById(R.id.tree_car_logo);
            viewHolder.carCodeName = convertView.findViewById(R.id.tree_car_codename);
            viewHolder.carMark = convertView.findViewById(R.id.tree_car_mark);

            convertView.setTag(viewHolder);
            convertView.getLayoutParams();
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //如果是全局设置中关闭掉了复选框，则列表中所有的标记框全部关；
        if (GlobalDataUtils.getInstance().isShowCheckbox()) {
            viewHolder.carMark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.carMark.setVisibility(View.GONE);
        }
        if (node.getIcon() == -1) {
            // A node with no icon gets INVISIBLE rather than GONE, so the space is kept and names
            // stay aligned across rows.
            viewHolder.rootIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.rootIcon.setVisibility(View.VISIBLE);
            viewHolder.rootIcon.setImageResource(node.getIcon());
        }

        int drawableId = node.getLogo();
        int textColorId = R.color.car_item_color;
        // A groupId of -1 keeps the plain item color; any other value uses the group color.
        if (node.getGroupId() != -1) {
            textColorId = R.color.car_group_color;
        }
        viewHolder.carCodeName.setTextColor(mContext.getResources().getColor(textColorId));
        viewHolder.carLogo.setImageResource(drawableId);
        viewHolder.carCodeName.setText(node.getName());
        //名字过长时缩小字号
        if (node.getName() != null && node.getName().length() > 20) {
            // A 21-character name is shown at 12sp and a 20-character name at 14sp. A null name
            // falls through to 14sp.
            viewHolder.carCodeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            viewHolder.carCodeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // The node is stored on the check box so the mark click handler can tell which node was
        // toggled.
        viewHolder.carMark.setTag(node);
        viewHolder.carMark.setChecked(node.isChecked());
        viewHolder.carMark.setOnClickListener(this::OnTreeMarkClick);
        // Indentation in pixels is level times the dimension, truncated. For example, level 2 with
        // a 20.5px dimension gives 41px of left padding.
        int level = (int) (node.getLevel() * mContext.getResources().getDimension(R.dimen.tree_padding_level));
        convertView.setPadding(level, 0, 0, 0);
        return convertView;
    }

    @Override
    public void OnTreeMarkClick(View view) {
        super.OnTreeMarkClick(view);
    }

    private final static class ViewHolder {
        private ImageView rootIcon; //group的按钮
        private ImageView carLogo;
        private TextView carCodeName;
        private CheckBox carMark;
    }
}
