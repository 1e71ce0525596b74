/*
 * Shows a captured image under a licence-plate title and lets the user either save it to the
 * system gallery or dismiss it. Both values travel in the fragment arguments and are read back
 * through the getters while `initViews` fills the layout. Save closes the dialog, copies the image
 * to the media store on an IO thread, then calls `CaptureUtils.saveCaptureImage` with `true`.
 * Cancel closes it and calls the same method with `false` straight away.
 */
package com.symetia.ceibaii.view

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.symetia.baselibary.utils.FileUtils
import com.symetia.ceibaii.R
import com.symetia.ceibaii.activity.Cb2App
import com.symetia.ceibaii.base.BaseDialogFragment
import com.symetia.ceibaii.utils.CaptureUtils
import com.symetia.ceibaii.utils.GlideUtils

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class CaptureSaveDialogFragment() : BaseDialogFragment() {
    /**
     * The getters assert both keys are non-null, so the dialog must be created through this
     * constructor, or given the same arguments, before its views are set up.
     */
    constructor(imgPath: String, carLicense: String) : this() {
        arguments = Bundle().apply {
            putString(IMG_PATH, imgPath)
            putString(CAR_LICENSE, carLicense)
        }
    }

    // Kept in the arguments, so that the system can create the dialog again after a rotation.
    val imgPath: String
        get() = arguments!!.getString(IMG_PATH)!!
    val carLicense: String
        get() = arguments!!.getString(CAR_LICENSE)!!

    override fun onStart() {
        super.onStart()
        val metrics = resources.displayMetrics
        // Takes 90% of the screen width, for example 1080 px gives 972 px, while the height
        // follows the content.
        val width = metrics.widthPixels * 0.9
        // Changes the window's current layout attributes in place; the dim amount only applies
        // together with the `FLAG_DIM_BEHIND` flag added below.
        dialog?.window?.attributes?.apply {
            dimAmount = 0.5f
            this.width = width.toInt()
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * The casts assume the layout returned by `bindLayout` contains all four ids with these view
     * types.
     */
    override fun initViews(view: View?) {
        (view?.findViewById<View>(R.id.pop_save_capture_title) as TextView).text = carLicense
        val carphotoSave = view.findViewById<View>(R.id.map_capture_save) as TextView
        val carphotoCancle = view.findViewById<View>(R.id.map_save_capture_cancle) as TextView
        val capImg = view.findViewById<View>(R.id.pop_capture_image) as ImageView

        GlideUtils.getInstance().loadUrlImage(context, imgPath, capImg)
        //点击事件
        carphotoSave.setOnClickListener(View.OnClickListener {
            // Dismisses before the copy starts, so the user does not wait for the save to finish.
            dismiss()
            // The callable returns 0 because RxJava 2 does not accept null items; the value is
            // only a completion signal.
            val saveTask = Observable.fromCallable {
                //保存到系统相册中
                FileUtils.saveImgToMediaStore(
                    Cb2App.newInstance().applicationContext,
                    imgPath
                )
                0
            }.subscribeOn(Schedulers.io())
                .subscribe {
                    CaptureUtils.saveCaptureImage(
                        Cb2App.newInstance().applicationContext,
                        imgPath,
                        true
                    )
                }
            // Hands the disposable to the base class.
            addSubscription(saveTask)
        })
        carphotoCancle.setOnClickListener(View.OnClickListener {
            dismiss()
            // Runs on the main thread and passes `false`, unlike the save path, which passes
            // `true`.
            CaptureUtils.saveCaptureImage(
                Cb2App.newInstance().applicationContext,
                imgPath,
                false
            )
        })
    }

    override fun bindLayout(): Int {
        return R.layout.map_capture_save_window
    }

    companion object {
        private const val IMG_PATH = "imgPath"
        private const val CAR_LICENSE = "carLicense"
    }
}
