/*
 * Receives the result of the daily submit request. On success it shows a confirmation dialog whose
 * button runs UpDataSuccessDialogListener, and on failure it shows the error text as a toast.
 */
package oa.fragment.daily

import base.http.OnOkGo

import com.base.views.XDialog
import com.base.views.XToast

/**
 * 功能：新增页面提交接口回调处理
 */
class OaDailyAddMainFragmentUpDataClosure4(internal val fragment: OaDailyAddMainFragment) : OnOkGo<String>() {

    /**
     * 成功回调，返回数据
     */
    override fun onSuccess(result: String) {
        XDialog.getInstance(fragment.mActivity).setWarm("提交成功").
                setCancelBtn("").setOnBtnClick(UpDataSuccessDialogListener(this)).show()
    }

    /**
     * 失败
     */
    override fun onError(error: String) {
        XToast.normal(error)
    }
}
