/*
 * Lets the user edit a watermark text and, in public-video mode, choose between two durations,
 * then saves both to the server. onCreate reads the mode flag from the intent, starts a fetch of
 * the stored watermark, sets the mode-specific views and wires the click listeners. The fields
 * selectTime and isFromPublicVideo are shared by the click listeners, the fetch callback and the
 * save request. A save that the server accepts with state 1 stores the duration per user in
 * account preferences and closes the screen.
 */
package com.zennotra.kindergarten.kotlin

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.brilemex.child.AppException
import com.brilemex.child.ApplicationHolder
import com.brilemex.child.activity.NewBaseActivity
import com.brilemex.child.api.API
import com.brilemex.child.api.callback.CallBack
import com.brilemex.child.entity.ResultVideoMaskUpLoad
import com.brilemex.child.entity.WaterMaskInfo
import com.brilemex.child.helper.Utilities
import com.brilemex.child.sdk.Log
import com.brilemex.child.sdk.MyHandlerThread
import com.brilemex.child.sdk.Util
import com.zennotra.kindergarten.R

import net.tsz.afinal.http.AjaxParams

class KindergartenAdmissionInfoActivity : NewBaseActivity() {
    // 0: 30 seconds, 1: one minute
    var selectTime = 0
    /**
     * Overwritten in onCreate from the "is_from_public_video" extra, which also falls back to true
     * when the extra is absent.
     */
    var isFromPublicVideo = true

    override fun getContainerLayout(): Int {
        return R.layout.kindergarten_admission_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before getwaterMask and initView because both of them branch on this flag.
        isFromPublicVideo = intent.getBooleanExtra("is_from_public_video",true)
        setHeaderAreaGone()
        // The fetch is started before the views are configured; its callback writes into text_et
        // and may restyle the two time views.
        getwaterMask()
        initView()
        addListener()
    }

    private fun initView(){
        // Only public-video mode shows the duration selector, and each mode sets its own tip text.
        if (isFromPublicVideo){
            this.findViewById<LinearLayout>(R.id.select_ll).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.top_tip_tv).setText("请输入分享时的视频水印，最多10个字。")

        }else{
            this.findViewById<LinearLayout>(R.id.select_ll).visibility = View.GONE
            this.findViewById<TextView>(R.id.top_tip_tv).setText("在所有相片上打印上文字水印，最多10个字。")

        }
    }

    private fun addListener() {
        this.findViewById<Button>(R.id.back_tv)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }
                })
        this.findViewById<Button>(R.id.confirm_bt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Shows the watermark text joined with the raw selectTime value, so "abc" with the
                // one-minute choice appears as "abc1".
                val toast =Toast.makeText(this@KindergartenAdmissionInfoActivity,getWaterMarkText()+selectTime,Toast.LENGTH_SHORT)
                toast.show()
            }
        })

        this.findViewById<Button>(R.id.save_bt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                upLoadInfo(isFromPublicVideo)
            }
        })
        this.findViewById<TextView>(R.id.time_30_s_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each time view sets selectTime and swaps the selected and unselected styles
                // between the two views. The fetch callback repeats the one-minute styling, so any
                // style change must be made in both places.
                selectTime = 0
                this@KindergartenAdmissionInfoActivity.findViewById<TextView>(R.id.time_30_s_tv).setBackgroundResource(R.drawable.child_info_selected_bg)
                this@KindergartenAdmissionInfoActivity.findViewById<TextView>(R.id.time_30_s_tv).setTextColor(this@KindergartenAdmissionInfoActivity.getResources().getColor(R.color.title_bar_bg))
                this@KindergartenAdmissionInfoActivity.findViewById<TextView>(R.id.time_a_min_tv).setBackgroundResource(R.drawable.child_info_select_bg)
                this@KindergartenAdmissionInfoActivity.findViewById<TextView>(R.id.time_a_min_tv).setTextColor(this@KindergartenAdmissionInfoActivity.getResources().getColor(R.color.gray))

            }
        })
        this.findViewById<TextView>(R.id.time_a_min_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectTime = 1

                this@KindergartenAdmissionInfoActivity.findViewById<TextView>(R.id.time_30_s_tv).setBackgroundResource(R.drawable.child_info_select_bg)
                this@KindergartenAdmissionInfoActivity.findViewById<TextView>(R.id.time_30_s_tv).setTextColor(this@KindergartenAdmissionInfoActivity.getResources().getColor(R.color.gray))
                this@KindergartenAdmissionInfoActivity.findViewById<TextView>(R.id.time_a_min_tv).setBackgroundResource(R.drawable.child_info_selected_bg)
                this@KindergartenAdmissionInfoActivity.findViewById<TextView>(R.id.time_a_min_tv).setTextColor(this@KindergartenAdmissionInfoActivity.getResources().getColor(R.color.title_bar_bg))
            }
        })
    }

    /**
     * Returns the typed text, or an empty string when Util.isNullOrNil flags it, so callers always
     * get a non-null String.
     */
    private fun getWaterMarkText(): String {
        var text = this.findViewById<EditText>(R.id.text_et).text.toString()
        if (Util.isNullOrNil(text)) {
            text = ""
        }
        return text
    }


    /**
     * Requests the saved watermark through API.getWaterMask and prefills the form; prepare and end
     * do nothing here.
     */
    private fun getwaterMask() {

        MyHandlerThread.postToMainThread(object : Runnable {
            override fun run() {
                API.getWaterMask(object : CallBack<WaterMaskInfo>() {
                    override fun prepare(url: String?, p: AjaxParams?) {

                    }

                    override fun success(t: WaterMaskInfo?) {

                        Log.i("mdzz","getwaterMask success ")
                        if (isFromPublicVideo){
                            // Public mode reads watermark and time_state, while the other mode
                            // reads watermark1 and leaves selectTime at its default of 0.
                            var mask = t?.data?.nav?.watermark
                            Log.i("mdzz","mask:"+mask)
                            if (!Util.isNullOrNil(mask)){
                                this@KindergartenAdmissionInfoActivity.findViewById<EditText>(R.id.text_et).setText(Editable.Factory.getInstance().newEditable(mask))
                                // Puts the cursor at the end of the prefilled text. The mask!!
                                // relies on the isNullOrNil check above having excluded null.
                                this@KindergartenAdmissionInfoActivity.findViewById<EditText>(R.id.text_et).setSelection(mask!!.length)
                            }
                            // A time_state of 1 selects one minute; any other value, including a
                            // missing one, leaves the current selection untouched.
                            if(t?.data?.nav?.time_state==1){
                                this@KindergartenAdmissionInfoActivity.selectTime =1
                                this@KindergartenAdmissionInfoActivity.findViewById<TextView>(R.id.time_30_s_tv).setBackgroundResource(R.drawable.child_info_select_bg)
                                this@KindergartenAdmissionInfoActivity.findViewById<TextView>(R.id.time_30_s_tv).setTextColor(this@KindergartenAdmissionInfoActivity.getResources().getColor(R.color.gray))
                                this@KindergartenAdmissionInfoActivity.findViewById<TextView>(R.id.time_a_min_tv).setBackgroundResource(R.drawable.child_info_selected_bg)
                                this@KindergartenAdmissionInfoActivity.findViewById<TextView>(R.id.time_a_min_tv).setTextColor(this@KindergartenAdmissionInfoActivity.getResources().getColor(R.color.title_bar_bg))
                            }
                        }else{
                            var mask =t?.data?.nav?.watermark1
                            Log.i("mdzz","m: "+mask)
                            if (!Util.isNullOrNil(mask)){
                                this@KindergartenAdmissionInfoActivity.findViewById<EditText>(R.id.text_et).setText(Editable.Factory.getInstance().newEditable(mask))
                                this@KindergartenAdmissionInfoActivity.findViewById<EditText>(R.id.text_et).setSelection(mask!!.length)
                            }
                        }
                    }

                    // A failed fetch is only logged, so the field keeps its layout default and the
                    // user can still type and save.
                    override fun failure(retCode: Int, e: AppException?) {
                        Log.i("mdzz","getwaterMask failure "+e?.errorMessage)
                    }

                    override fun end() {

                    }


                })
            }
        })

    }

    /**
     * Rejects empty text with a toast before any request is sent; otherwise it sends the text,
     * selectTime and the mode flag.
     */
    private fun upLoadInfo(isFromPublicVideo: Boolean) {
        val waterMask = getWaterMarkText()
        if (Util.isNullOrNil(waterMask)) {
            Utilities.showLongToast(this, "请输入水印文字！")
        } else {
            API.saveUpLoadVideoMask(waterMask, selectTime, isFromPublicVideo, object : CallBack<ResultVideoMaskUpLoad>() {
                // The loading indicator is shown in prepare and dismissed in end, so end is where
                // it is cleared after either success or failure.
                override fun prepare(url: String?, p: AjaxParams?) {
                    this@KindergartenAdmissionInfoActivity.showLoadingProgress()
                }

                override fun success(result: ResultVideoMaskUpLoad?) {
                    Log.i("mdzz", "upLoadInfo success ")
                    // Only data.state == 1 counts as saved; any other result shows the server
                    // message and keeps the screen open for another try.
                    if (result != null && result.data != null && result.data!!.state == 1) {

                        if (isFromPublicVideo) {
                            // The duration is cached under a key built from the member uid, so uid
                            // 42 gets "key_video_duration_42" holding 0 or 1. Other mode saves
                            // skip this step.
                            val memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext())

                            Utilities.saveIntToAccountSharedPreferences(this@KindergartenAdmissionInfoActivity.applicationContext,
                                    "key_video_duration_" + memberInfo.uid, this@KindergartenAdmissionInfoActivity.selectTime)
                        }
                        Utilities.showShortToast(this@KindergartenAdmissionInfoActivity.applicationContext, "" + result.data?.msg)
                        finish()
                    } else {
                        Utilities.showShortToast(this@KindergartenAdmissionInfoActivity.applicationContext, "" + result?.data?.msg)
                    }
                }

                override fun failure(retCode: Int, e: AppException?) {
                    // On transport failure, a fixed network-error toast is shown and the error
                    // message is logged; the screen stays open.
                    Utilities.showShortToast(this@KindergartenAdmissionInfoActivity.applicationContext, "网络异常")
                    Log.i("mdzz", "upLoadInfo failure :" + e?.errorMessage)
                }

                override fun end() {
                    this@KindergartenAdmissionInfoActivity.dismissLoadingProgress()
                }
            })
        }

    }
}
