/*
 * Builds the row adapter for the fragment's class list. Each row shows the course, use-course and
 * room names and a date line, and its submit button passes that row's item to the fragment's
 * showCourseInput.
 */
package lab.fragment.startClass

import com.base.utils.XDateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView
import lab.R

internal class LabStartClassMainFragmentAdapterClosure2(private val fragment: LabStartClassMainFragment) : Function0<BaseQuickAdapter<LabStartClassBean, BaseViewHolder>> {
    override fun invoke() = object : BaseQuickAdapter<LabStartClassBean, BaseViewHolder>(R.layout.layout_lab_start_class_main, fragment.datas) {
        override fun convert(helper: BaseViewHolder, item: LabStartClassBean) {

            helper.setText(R.id.class_content_1, item.coursesName)

            helper.setText(R.id.class_content_2, item.useCourseName)

            helper.setText(R.id.class_content_3, item.roomName)

            // The date line joins addTime formatted as yyyy-MM-dd with weekday after 周, and days
            // between 第 and 节; weekday 3 and days 2 give the suffix 周3 第2节.
            helper.setText(R.id.class_content_4,
                    XDateUtils.getDateToString(item.addTime, "yyyy-MM-dd") + " 周" + item.weekday + " 第" + item.days + "节")

            helper.getView<RTextView>(R.id.class_submit).setOnClickListener { fragment.showCourseInput(item) }


        }
    }
}
