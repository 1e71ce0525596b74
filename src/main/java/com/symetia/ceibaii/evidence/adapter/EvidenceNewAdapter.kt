/*
 * Binds each EvidenceNewEntity to a list row by loading its picture, filling the name, plate, time
 * and size labels, and sending picture and play taps to an OnEvidenceNewListener. The listener
 * sits in a nullable field that only setOnEvidenceNewListener fills, so taps before it is set do
 * nothing. Label prefixes come from string resources reached through weakReference.
 */
package com.symetia.ceibaii.evidence.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.symetia.ceibaii.R
import com.symetia.ceibaii.adapter.CommonAdapter
import com.symetia.ceibaii.adapter.ViewHolder
import com.symetia.ceibaii.evidence.entity.EvidenceNewEntity
import com.symetia.ceibaii.network.ServerUtils
import com.symetia.ceibaii.tab.utils.ServerVersionUtil
import com.symetia.ceibaii.utils.GlideUtils
import com.symetia.rmmapdemo.utils.StringUtil

class EvidenceNewAdapter(context: Context?, datas: MutableList<EvidenceNewEntity>?, itemLayoutId: Int) : CommonAdapter<EvidenceNewEntity>(context, datas, itemLayoutId) {
    private var mOnEvidenceNewListener: OnEvidenceNewListener? = null

    fun setOnEvidenceNewListener(onEvidenceNewListener: OnEvidenceNewListener) {
        this.mOnEvidenceNewListener = onEvidenceNewListener
    }

    /**
     * Overrides CommonAdapter's convert and does nothing if the holder, its view or the item is
     * null.
     */
    override fun convert(helper: ViewHolder?, item: EvidenceNewEntity?, position: Int) {//可点击多个布局的方法
        if (helper != null) {
            val alertTypeView = helper.convertView
            if (alertTypeView != null && item != null) {
                // Sets the empty image first, so the row shows it until the load replaces it.
                alertTypeView.findViewById<ImageView>(R.id.iv_evidence_item_pic)
                        .setImageResource(R.drawable.image_empty)

                // On a Cb3 server the picture path is used as it is. Otherwise it goes through
                // getPicAccessPath first.
                val path = if (ServerVersionUtil.isCb3Server()) {
                    item.evidencePicPath
                } else {
                    ServerUtils.getInstance().getPicAccessPath(item.evidencePicPath)
                }
                GlideUtils.getInstance().loadUrlImage(alertTypeView.context, path,
                        alertTypeView.findViewById<ImageView>(R.id.iv_evidence_item_pic))
                // The lambda captures this row's item, and the listener is read when the tap
                // happens, so a listener set after binding still gets the tap.
                alertTypeView.findViewById<ImageView>(R.id.iv_evidence_item_pic)
                        .setOnClickListener(View.OnClickListener {
                            mOnEvidenceNewListener?.onSearchEvidencePic(item)
                        })
                alertTypeView.findViewById<ImageView>(R.id.iv_evidence_item_play)
                        .setOnClickListener(View.OnClickListener {
                            mOnEvidenceNewListener?.onEvidencePlayVideo(item)
                        })
                alertTypeView.findViewById<TextView>(R.id.tv_evidence_item_alarmname).text =
                        if (StringUtil.isEmpty(item.evidenceName)) "" else item.evidenceName
                // Falls back to the device id when the plate is empty. For example, carlicense ""
                // and terid "T01" shows "T01".
                val plate = if (StringUtil.isEmpty(item.carlicense)) item.terid else item.carlicense//此处写作车牌
                alertTypeView.findViewById<TextView>(R.id.tv_evidence_item_plate).text =
                        String.format("%s%s", weakReference.get()?.resources?.getString(R.string.evidenceinfo_list_plate), plate)
                alertTypeView.findViewById<TextView>(R.id.tv_evidence_item_created_time).text =
                        String.format("%s%s", weakReference.get()?.resources?.getString(R.string.evidenceinfo_list_created_time), item.alarmTime)
                alertTypeView.findViewById<TextView>(R.id.tv_evidence_item_report_time).text =
                        String.format("%s%s", weakReference.get()?.resources?.getString(R.string.evidenceinfo_list_report_time), item.createTime)
                // The size Double is printed with %s and no rounding, so 2.5 shows as "2.5 MB".
                alertTypeView.findViewById<TextView>(R.id.tv_evidence_item_evidence_size).text =
                        String.format("%s%s MB", weakReference.get()?.resources?.getString(R.string.evidenceinfo_list_evidence_size), item.evidenceSize)
            }
        }
    }

    /**
     * Callbacks for the two tap targets, each given the tapped row's item.
     */
    interface OnEvidenceNewListener {
        fun onSearchEvidencePic(evidenceNewEntity: EvidenceNewEntity)
        fun onEvidencePlayVideo(evidenceNewEntity: EvidenceNewEntity)
    }

}
