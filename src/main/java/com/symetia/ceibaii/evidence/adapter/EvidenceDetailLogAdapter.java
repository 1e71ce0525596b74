/*
 * Binds each evidence log entry into one list row, with the user on the left, the time on the
 * right and the row's arrow icon hidden.
 */
package com.symetia.ceibaii.evidence.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.CommonAdapter;
import com.symetia.ceibaii.adapter.ViewHolder;
import com.symetia.ceibaii.entity.EvidenceEntity;

import java.util.List;

public class EvidenceDetailLogAdapter extends CommonAdapter<EvidenceEntity.Log> {
    private static final String TAG = EvidenceDetailLogAdapter.class.getSimpleName();
    public EvidenceDetailLogAdapter(Context context, List<EvidenceEntity.Log> datas, int mLayoutId) {
        super(context, datas, mLayoutId);
    }

    /**
     * Views are looked up afresh on every call. The row uses the same view ids as the evidence
     * detail screen's rows, where the arrow can be visible, so it is set to GONE here on every
     * bind.
     */
    @Override
    public void convert(ViewHolder holder, EvidenceEntity.Log data, int position) {
        View convertView = holder.getConvertView();
        TextView mLeftTextView = (TextView) convertView.findViewById(R.id.evidence_detail_leftTextView);
        TextView mRightTextView = (TextView) convertView.findViewById(R.id.evidence_detail_rightTextView);
        ImageView mArrowImageView = (ImageView) convertView.findViewById(R.id.arrow_right_imgView);
        mLeftTextView.setText(data.getUser());
        mRightTextView.setText(data.getTime());
        mArrowImageView.setVisibility(View.GONE);
    }


}
