/*
 * Binds each key-value entry of the evidence detail list into a row. The key fills the left text
 * view and the value the right one, using the row view supplied by the shared base adapter.
 */
package com.symetia.ceibaii.evidence.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.CommonAdapter;
import com.symetia.ceibaii.adapter.ViewHolder;
import com.symetia.ceibaii.evidence.view.EvidenceDetailActivity;

import java.util.List;

public class EvidenceDetailAdapter extends CommonAdapter<EvidenceDetailActivity.EvidenceDetailEntity> {


    public EvidenceDetailAdapter(Context context, List<EvidenceDetailActivity.EvidenceDetailEntity> mDatas,
                                 int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder holder, EvidenceDetailActivity.EvidenceDetailEntity entity, int position) {
        View convertView = holder.getConvertView();
        TextView leftTextView = convertView.findViewById(R.id.evidence_detail_leftTextView);
        leftTextView.setText(entity.getKey());
        TextView rightTextView = convertView.findViewById(R.id.evidence_detail_rightTextView);
        rightTextView.setText(entity.getValue());

        ImageView imageView = convertView.findViewById(R.id.arrow_right_imgView);
        // The right-arrow icon shows only when the value exactly equals the localized has-read
        // string. Any other value, including a differently cased one, hides it with GONE, so it
        // takes no space.
        imageView.setVisibility(entity.getValue().equals(mContext.getString(R.string.evidenceinfo_has_read)) ? View.VISIBLE : View.GONE);
    }
}
