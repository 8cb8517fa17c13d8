/*
 * Shows a weekly timetable with a collapsible week-selector bar above it, and both views are built
 * from the same subject list. initView wires the title bar and the toggle area. initData builds
 * both views and then restyles the timetable: its color pool, item text, side column and date
 * header, each followed by a redraw. The week changes from three places: tapping a week in the
 * selector previews it, the left button's dialog sets it as current, and the timetable's own week
 * callback rewrites the title. Every view is looked up by id on each use, so all methods need the
 * fragment's view to exist.
 */
package piano.fragment.course

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment

import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.RTextView
import com.zhuangfei.timetable.TimetableView
import com.zhuangfei.timetable.listener.ISchedule
import com.zhuangfei.timetable.listener.IWeekView
import com.zhuangfei.timetable.listener.OnDateBuildAapter
import com.zhuangfei.timetable.listener.OnItemBuildAdapter
import com.zhuangfei.timetable.listener.OnSlideBuildAdapter
import com.zhuangfei.timetable.model.Schedule
import com.zhuangfei.timetable.utils.ScreenUtils
import com.zhuangfei.timetable.view.WeekView

import piano.R

class CourseTeacherFragment : BaseFragment() {

    /**
     * Zero-based index picked in the set-current-week dialog; -1 means nothing was tapped since
     * the dialog opened, and then the confirm button changes nothing.
     */
    var target = -1

    override fun initView() {
        view!!.findViewById<TextView>(R.id.title_text).text = "教师课表"
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        // Passing the id_layout view itself lets onClick's id check match it and toggle the
        // selector bar.
        view!!.findViewById<LinearLayout>(R.id.id_layout).setOnClickListener {
            onClick(view!!.findViewById<LinearLayout>(R.id.id_layout))
        }
    }

    override fun initData() {
        // Must run first so the timetable has its source before the color, item-text, side-column
        // and header customizations below redraw it.
        initTimetableView()
        // Replaces the timetable's color pool with these seven colors, in this order, through
        // setColor.
        setColor(Color.parseColor("#2898F6"), Color.parseColor("#39C88E"), Color.parseColor("#FD6260"), Color.parseColor("#6C86E7"), Color.parseColor("#FD86AE"), Color.parseColor("#3BBEC2"), Color.parseColor("#F58B51"))
        buildItemText()
        modifySlideBgColor(Color.parseColor("#E7F3FF"))
        modifyItemTextColor(Color.parseColor("#333333"))
        customDateView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_course_student)
    }

    /**
     * Both views get the same subjects and week 1 as current, so the selector and the grid start
     * out on the same week.
     */
    private fun initTimetableView() {
        val subjectConfigs = SubjectRepertory.loadDefaultSubjects2()
        // The selector starts hidden. Tapping a week recomputes the header dates from the current
        // week to the tapped one, and changeWeekOnly shows that week without making it current,
        // unlike changeWeekForce in the dialog.
        view!!.findViewById<com.zhuangfei.timetable.view.WeekView>(R.id.weekview)
            .source(subjectConfigs).curWeek(1).callback(
                IWeekView.OnWeekItemClickedListener { week ->
                    val curweek = view!!.findViewById<TimetableView>(R.id.timetableView).curWeek()
                    view!!.findViewById<TimetableView>(R.id.timetableView)
                        .onDateBuildListener()
                        .onUpdateDate(curweek, week)
                    view!!.findViewById<TimetableView>(R.id.timetableView).changeWeekOnly(week)
                }
            ).callback(object : IWeekView.OnWeekLeftClickedListener {
                // The selector's left button opens the dialog that sets the current week.
                override fun onWeekLeftClicked() {
                    onWeekLeftLayoutClicked()
                }
            }).isShow(false).showView()

        // Twelve side rows are configured, matching the twelve labels in showTime. Courses outside
        // the shown week are hidden. A tap opens the details of every course in the cell, and a
        // long press toasts its day and period.
        view!!.findViewById<TimetableView>(R.id.timetableView)
            .source(subjectConfigs)
            .curWeek(1)
            .curTerm("大三下学期")
            .maxSlideItem(12)
            .isShowNotCurWeek(false)
            .monthWidthDp(50)
            .alpha(1f, 1f, 1f)
            .callback(ISchedule.OnItemClickListener { v, scheduleList ->
                display(scheduleList)
            }).callback(ISchedule.OnItemLongClickListener { view, day, start ->
                XToast.normal("长按:周${day},第${start} 节")
            }).callback(object : ISchedule.OnWeekChangedListener {
                override fun onWeekChanged(curWeek: Int) {
                    // For example, week 3 sets the title to 第3周.
                    view!!.findViewById<TextView>(R.id.course_title).text = "第" + curWeek + "周"
                }
            }).showView()
    }

    /**
     * 显示课程详情
     */
    protected fun display(beans: List<Schedule>) {
        // Each field of every schedule in the tapped cell goes into its own string. trimIndent
        // drops the raw string's blank first and last lines and its indent, leaving the value plus
        // a newline, so names A and B give "A\nB\n". A schedule on day 2, starting at period 3,
        // lasting 2 periods adds 周2,第3节,课时:2 followed by a newline.
        var name = ""
        var room = ""
        var teacher = ""
        var time = ""
        for (s in beans) {
            name = name + """
                    ${s.name.toString()}
                    
                    """.trimIndent()
            room = room + """
                    ${s.room.toString()}
                    
                    """.trimIndent()
            teacher = teacher + """
                    ${s.teacher.toString()}
                    
                    """.trimIndent()
            time = time + """
                    周${s.day},第${s.start}节,课时:${s.step}
                    
                    """.trimIndent()
        }

        // The casts assume the dialog layout holds an RTextView for the name and plain TextViews
        // for the other fields; a different view type throws ClassCastException.
        val xViewHelper = XViewHelper(mActivity, R.layout.layout_piano_course_detail_dialog)
        val tv_name = xViewHelper.getView(R.id.course_name) as RTextView
        val tv_time = xViewHelper.getView(R.id.course_time) as TextView
        val tv_room = xViewHelper.getView(R.id.course_room) as TextView
        val tv_teacher = xViewHelper.getView(R.id.course_teacher) as TextView

        tv_name.text = name
        tv_room.text = room
        tv_teacher.text = teacher
        tv_time.text = time

        xViewHelper.setOnClickListener(R.id.cancel, View.OnClickListener {
            XDialog.dismiss()
        })
        XDialog.getInstance(mActivity)
            .setCustomView(xViewHelper.convertView)
            .setWidth(0.7f)
            .show()
    }

    protected fun onWeekLeftLayoutClicked() {
        // Labels run from 第1周 up to the selector's item count. The preselected index is the
        // current week minus one, so week 3 preselects index 2.
        val items = arrayOfNulls<CharSequence>(20)
        val itemCount = view!!.findViewById<WeekView>(R.id.weekview).itemCount()
        for (i in 0 until itemCount) {
            items[i] = "第" + (i + 1) + "周"
        }
        // Reset so that a choice from an earlier dialog is not applied when the user confirms
        // without tapping.
        target = -1
        val builder = AlertDialog.Builder(mActivity)
        builder.setTitle("设置当前周")
        builder.setSingleChoiceItems(
            items,
            view!!.findViewById<TimetableView>(R.id.timetableView).curWeek() - 1
        ) { dialog, which -> target = which }
        builder.setPositiveButton(
            "设置为当前周"
        ) { dialog, which ->
            if (target != -1) {
                view!!.findViewById<WeekView>(R.id.weekview).curWeek(target + 1).updateView()
                view!!.findViewById<TimetableView>(R.id.timetableView)
                    .changeWeekForce(target + 1)
            }
        }
        builder.setNegativeButton("取消", null)
        builder.create().show()
    }

    fun onClick(v: View) {
        // Hiding the selector turns the title blue and snaps the header and grid back to the
        // current week, undoing any preview from tapping a week. Showing it turns the title red.
        if (v.id == R.id.id_layout) {
            if (view!!.findViewById<WeekView>(R.id.weekview).isShowing) {
                view!!.findViewById<WeekView>(R.id.weekview).isShow(false)
                view!!.findViewById<TextView>(R.id.course_title)
                    .setTextColor(resources.getColor(R.color.app_course_textcolor_blue))
                val curWeek = view!!.findViewById<TimetableView>(R.id.timetableView).curWeek()
                view!!.findViewById<TimetableView>(R.id.timetableView).onDateBuildListener()
                    .onUpdateDate(curWeek, curWeek)
                view!!.findViewById<TimetableView>(R.id.timetableView).changeWeekOnly(curWeek)
            } else {
                view!!.findViewById<WeekView>(R.id.weekview).isShow(true)
                view!!.findViewById<TextView>(R.id.course_title)
                    .setTextColor(resources.getColor(R.color.app_red))
            }
        }
    }

    /**
     * Gives the side column one time label per row, twelve in all, matching maxSlideItem(12). The
     * cast assumes the slide builder is an OnSlideBuildAdapter.
     */
    fun showTime() {
        val times = arrayOf(
            "8:00",
            "9:00",
            "10:10",
            "11:00",
            "15:00",
            "16:00",
            "17:00",
            "18:00",
            "19:30",
            "20:30",
            "21:30",
            "22:30"
        )
        val onSlideBuildAdapter: OnSlideBuildAdapter =
            view!!.findViewById<TimetableView>(R.id.timetableView).onSlideBuildListener() as OnSlideBuildAdapter
        onSlideBuildAdapter.setTimes(times).setTimeTextColor(Color.BLACK)
        view!!.findViewById<TimetableView>(R.id.timetableView).updateSlideView()
    }

    fun setColor(vararg colors: Int) {
        // clear() comes first, so the pool holds only the given colors, in argument order.
        view!!.findViewById<TimetableView>(R.id.timetableView).colorPool().clear().add(*colors)
        view!!.findViewById<TimetableView>(R.id.timetableView).updateView()
    }

    fun buildItemText() {
        view!!.findViewById<TimetableView>(R.id.timetableView)
            .callback(object : OnItemBuildAdapter() {
                // Both isThisWeek branches add an empty string, so the cell text is always the
                // schedule name.
                override fun getItemText(schedule: Schedule, isThisWeek: Boolean): String {
                    var str = ""
                    str += if (isThisWeek) {
                        ""
                    } else {
                        ""
                    }
                    str += schedule.name
                    return str
                }
            })
            .updateView()
    }

    /**
     * This and modifyItemTextColor both change the same slide adapter and then redraw only the
     * side column. modifyItemTextColor sets the text color of the side column, not of the course
     * cells.
     */
    protected fun modifySlideBgColor(slideviewBgcolor: Int) {
        (view!!.findViewById<TimetableView>(R.id.timetableView)
            .onSlideBuildListener() as OnSlideBuildAdapter).setBackground(slideviewBgcolor)
        view!!.findViewById<TimetableView>(R.id.timetableView).updateSlideView()
    }

    protected fun modifyItemTextColor(textColor: Int) {
        (view!!.findViewById<TimetableView>(R.id.timetableView).onSlideBuildListener() as OnSlideBuildAdapter).setTextColor(
            textColor
        )
        view!!.findViewById<TimetableView>(R.id.timetableView).updateSlideView()
    }

    protected fun customDateView() {
        // Replaces the header builder. The day cells and the month cell share the textViews and
        // layouts arrays, with slot 0 used by the month cell.
        view!!.findViewById<TimetableView>(R.id.timetableView)
            .callback(object : OnDateBuildAapter() {
                override fun onBuildDayLayout(
                    mInflate: LayoutInflater,
                    pos: Int,
                    width: Int,
                    height: Int
                ): View {
                    // fixed header height of 60dp
                    val height = ScreenUtils.dip2px(mActivity, 60f)
                    // Inflated with no parent, so the cell's size comes only from the LayoutParams
                    // set below: the given width and the fixed height.
                    val view = mInflate.inflate(R.layout.item_custom_dateview, null, false)
                    val day = view.findViewById<TextView>(R.id.id_week_day)
                    day.text = dateArray[pos]
                    // The date text view and the layout for this position are kept in the shared
                    // arrays so they can be reached after the header is built.
                    textViews[pos] = view.findViewById(R.id.id_week_date)
                    layouts[pos] = view.findViewById(R.id.id_week_layout)
                    val params = LinearLayout.LayoutParams(width, height)
                    layouts[pos].layoutParams = params
                    val date = weekDates[pos]
                    // For example, a weekDates entry of 15 is shown as 15日.
                    textViews[pos].text = "${date}日"
                    view.setBackgroundColor(Color.parseColor("#E7F3FF"))
                    day.setBackgroundColor(Color.parseColor("#E7F3FF"))
                    return view
                }

                override fun onBuildMonthLayout(
                    mInflate: LayoutInflater,
                    width: Int,
                    height: Int
                ): View {
                    // The given height is ignored here too; the month cell is 60dp tall like the
                    // day cells.
                    val height = ScreenUtils.dip2px(mActivity, 60f)
                    val view =
                        mInflate.inflate(R.layout.item_custom_dateview_first, null, false)
                    view.setBackgroundColor(Color.parseColor("#E7F3FF"))
                    textViews[0] = view.findViewById(R.id.id_week_month)
                    // The month cell has no inner layout to resize, so the LayoutParams go on its
                    // root view instead.
                    layouts[0] = null
                    val params = LinearLayout.LayoutParams(width, height)
                    val month = weekDates[0]
                    // Slot 0 holds the month as text. toInt drops leading zeros, so "03" shows as
                    // "3\n月", and non-numeric text throws NumberFormatException.
                    val mInt = month.toInt()
                    view.layoutParams = params
                    textViews[0].text = mInt.toString() + "\n" + "月"
                    return view
                }
            })
            .updateDateView()
    }
}
