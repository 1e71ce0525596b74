/*
 * A compound view that inflates `evidence_button` into itself and fills its label and icon from
 * the `EvidenceButton` XML attributes. After construction, the label can still be read or changed
 * through `text`.
 */
package com.symetia.ceibaii.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.symetia.ceibaii.R

class EvidenceButton(context: Context, attributes: AttributeSet?=null) : LinearLayout(context, attributes) {
    private var mEvidenceText: TextView? = null
    private var mEvidenceIv: ImageView? = null

    init {
        initViews(attributes)
    }

    private fun initViews( attrs: AttributeSet?) {
        // The typed array must be recycled once both attributes are read; that happens at the end
        // of this method.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EvidenceButton,0,0)
        // Passing `this` as the root attaches the inflated children directly to this layout.
        val layout = LayoutInflater.from(context).inflate(R.layout.evidence_button, this)
        mEvidenceText = layout.findViewById(R.id.evidence_btn_text)
        mEvidenceIv = layout.findViewById(R.id.evidence_btn_img)

        val text = typedArray.getString(R.styleable.EvidenceButton_text)
        val img = typedArray.getDrawable(R.styleable.EvidenceButton_img)
        mEvidenceText?.text = text
        mEvidenceIv?.setImageDrawable(img)
        typedArray.recycle()

    }

    /**
     * Reads and writes the label view directly; the XML attribute is only used at construction.
     */
    var text: String
        get() = mEvidenceText?.text.toString()
        set(text) { mEvidenceText?.text = text }
}
