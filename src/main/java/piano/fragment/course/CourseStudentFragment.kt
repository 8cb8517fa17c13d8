/*
 * Shows a student timetable made of a week strip (WeekView) and a course grid (TimetableView),
 * both fed the same subject list from SubjectRepertory. initView wires the title, the back button
 * and the id_layout toggle. initData builds both views, then restyles the grid's colors, cell
 * text, side column and date header, and each of those steps redraws its part. Week changes come
 * from two places. Clicking a week in the strip shows that week via changeWeekOnly, while the
 * left-side dialog stores the pick in target and applies it with curWeek and changeWeekForce.
 * Every helper finds its views through requireView, so it can run only while the fragment's view
 * exists.
 */
package piano.fragment.course

import android.app.AlertDialog
import android.content.Context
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

import java.util.Arrays

import piano.R

class CourseStudentFragment : BaseFragment() {
    /**
     * Zero-based index picked in the set-week dialog; -1 means no pick, and the positive button
     * ignores that value.
     */
    var target: Int = -1

    protected override fun initView() {
        val textView = this.requireView().findViewById<TextView>(R.id.title_text)
        textView.text = "学生课表"

        val titleBack = this.requireView().findViewById<LinearLayout>(R.id.title_back)
        titleBack.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                backTo()
            }
        })

        val idLayout = this.requireView().findViewById<LinearLayout>(R.id.id_layout)
        // Passes the id_layout view itself, so the when branch in onClick matches on its id.
        idLayout.setOnClickListener {
            onClick(requireView().findViewById(R.id.id_layout))
        }
    }

    protected override fun initData() {
        initTimetableView()

        // Seven colors that become the whole color pool for course cells (setColor clears the pool
        // first).
        setColor(
            Color.parseColor("#2898F6"),
            Color.parseColor("#39C88E"),
            Color.parseColor("#FD6260"),
            Color.parseColor("#6C86E7"),
            Color.parseColor("#FD86AE"),
            Color.parseColor("#3BBEC2"),
            Color.parseColor("#F58B51")
        )
        // Each styling call below redraws its own part, so their order only decides which change
        // is applied last.
        buildItemText()

        //侧边栏时间文字样式
        modifySlideBgColor(Color.parseColor("#E7F3FF"))
        modifyItemTextColor(Color.parseColor("#333333"))
        // Replaces the date header builder and rebuilds the header; it reads dateArray, weekDates,
        // textViews and layouts.
        customDateView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_course_student)
    }

    private fun initTimetableView() {
        // One list feeds both views, so the strip and the grid show the same courses.
        val subjects = SubjectRepertory.loadDefaultSubjects()
        this.requireView().findViewById<WeekView>(R.id.weekview)
            .source(subjects)
            .curWeek(1)
            .callback(object : IWeekView.OnWeekItemClickedListener {
                // Reads the grid's current week, moves the header dates from it to the clicked
                // week, then shows the clicked week's courses with changeWeekOnly.
                public override fun onWeekClicked(week: Int) {
                    val cur: Int = this@CourseStudentFragment.requireView()
                        .findViewById<TimetableView>(R.id.timetableView)
                        .curWeek()
                    this@CourseStudentFragment.requireView()
                        .findViewById<TimetableView>(R.id.timetableView).onDateBuildListener()
                        .onUpdateDate(cur, week)
                    this@CourseStudentFragment.requireView()
                        .findViewById<TimetableView>(R.id.timetableView).changeWeekOnly(week)
                }
            })
            .callback(object : IWeekView.OnWeekLeftClickedListener {
                public override fun onWeekLeftClicked() {
                    onWeekLeftLayoutClicked()
                }
            })
            .isShow(false)
            .showView()

        // maxSlideItem(12) gives twelve side rows, the same count as the times array in showTime.
        this.requireView().findViewById<TimetableView>(R.id.timetableView).source(subjects)
            .curWeek(1)
            .curTerm("大三下学期")
            .maxSlideItem(12)
            .isShowNotCurWeek(false)
            .monthWidthDp(50)
            .alpha(1.0f, 1.0f, 1.0f)
            .callback(object : ISchedule.OnItemClickListener {
                // The list holds every schedule in the tapped cell, and display shows all of them
                // in one dialog.
                public override fun onItemClick(v: View?, scheduleList: MutableList<Schedule?>) {
                    //传入课程数据，展示课程详情
                    display(scheduleList)
                }
            })
            .callback(ISchedule.OnItemLongClickListener { v, day, start ->
                XToast.normal("长按:周" + day + ",第" + start + " 节")
            })
            .callback(object : ISchedule.OnWeekChangedListener {
                // Titles the page with the new week, e.g. week 3 gives "第3周".
                public override fun onWeekChanged(curWeek: Int) {
                    this@CourseStudentFragment.requireView()
                        .findViewById<TextView>(R.id.course_title).text =
                        "第" + curWeek + "周"
                }
            })
            .showView()
    }

    /**
     * Builds one text per field. Each trimIndent block keeps only the value plus a newline, so
     * schedules Math and Art give "Math\nArt\n". A null entry throws at bean!!.
     */
    protected fun display(beans: MutableList<out Schedule?>) {
        var courseName = ""
        var classRoom = ""
        var teacher = ""
        var courseTime = ""
        for (bean in beans) {
            courseName += """
            ${bean!!.name.toString()}
            
            """.trimIndent()

            classRoom += """
            ${bean.room.toString()}
            
            """.trimIndent()

            teacher += """
            ${bean.teacher.toString()}
            
            """.trimIndent()

            // For example, day 2, start 3, step 2 gives "周2,第3节,课时:2".
            courseTime += """
                周${bean.day},第${bean.start}节,课时:${bean.step}
                
                """.trimIndent()
        }
        // Inflates the detail layout. The cancel button closes it through XDialog.dismiss, and the
        // dialog takes 70% of the width.
        val xViewHelper = XViewHelper(mActivity as Context, R.layout.layout_piano_course_detail_dialog)
        val courseNameTextview = xViewHelper.getView(R.id.course_name) as RTextView
        val courseTimeTextview = xViewHelper.getView(R.id.course_time) as TextView
        val classRoomTextview = xViewHelper.getView(R.id.course_room) as TextView
        val teacherTextview = xViewHelper.getView(R.id.course_teacher) as TextView
        courseNameTextview.text = courseName
        classRoomTextview.text = classRoom
        teacherTextview.text = teacher
        courseTimeTextview.text = courseTime
        xViewHelper.setOnClickListener(R.id.cancel) { XDialog.dismiss() }
        XDialog.getInstance(mActivity)
            .setCustomView(xViewHelper.getConvertView())
            .setWidth(0.7f)
            .show()
    }

    protected fun onWeekLeftLayoutClicked() {
        // Fixed at 20 slots, so itemCount must not exceed 20; any slots beyond itemCount stay
        // null.
        val items = arrayOfNulls<String>(20)
        val itemCount: Int = this.requireView().findViewById<WeekView>(R.id.weekview).itemCount()
        var i = 0
        while (i < itemCount) {
            // Labels are one-based, so i = 0 gives "第1周".
            items.set(i, "第" + (i + 1) + "周")
            ++i
        }
        // Reset each time the dialog opens, so confirming without a new pick changes nothing.
        target = -1
        val builder = AlertDialog.Builder(mActivity as Context)
        builder.setTitle("设置当前周")
        // Preselects the current week as a zero-based index, e.g. week 3 selects index 2. Choosing
        // an item only records it in target.
        builder.setSingleChoiceItems(
            items, this.requireView().findViewById<TimetableView>(R.id.timetableView).curWeek() - 1
        ) { dialog, which -> target = which }
        // Adds 1 to target to get the one-based week, then sets it in both the strip and the grid.
        builder.setPositiveButton("设置为当前周") { dialog, which ->
            if (target != -1) {
                this@CourseStudentFragment.requireView().findViewById<WeekView>(R.id.weekview)
                    .curWeek(target + 1)
                    .updateView()
                this@CourseStudentFragment.requireView()
                    .findViewById<TimetableView>(R.id.timetableView).changeWeekForce(target + 1)
            }
        }
        builder.setNegativeButton("取消", null)
        builder.create().show()
    }

    /**
     * If the strip is showing, this hides it, turns the title blue and redraws the header and grid
     * for the current week, which drops any week browsed from the strip. If it is hidden, this
     * shows it and turns the title red.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.id_layout -> if (this.requireView().findViewById<WeekView>(R.id.weekview).isShowing) {
                this.requireView().findViewById<WeekView>(R.id.weekview).isShow(false)
                this.requireView().findViewById<TextView>(R.id.course_title).setTextColor(
                    this.resources.getColor(R.color.app_course_textcolor_blue)
                )
                val cur: Int = this@CourseStudentFragment.requireView()
                    .findViewById<TimetableView>(R.id.timetableView).curWeek()
                this@CourseStudentFragment.requireView()
                    .findViewById<TimetableView>(R.id.timetableView).onDateBuildListener()
                    .onUpdateDate(cur, cur)
                this@CourseStudentFragment.requireView()
                    .findViewById<TimetableView>(R.id.timetableView).changeWeekOnly(cur)
            } else {
                this.requireView().findViewById<WeekView>(R.id.weekview).isShow(true)
                this.requireView().findViewById<TextView>(R.id.course_title)
                    .setTextColor(this.resources.getColor(R.color.app_red))
            }

            else -> {}
        }
    }

    /**
     * Replaces the side-column labels with twelve fixed times in black, then redraws only the side
     * column.
     */
    fun showTime() {
        val times = arrayOf<String?>(
            "8:00", "9:00", "10:10", "11:00", //上午
            "15:00", "16:00", "17:00", "18:00", //下午
            "19:30", "20:30", "21:30", "22:30"
        ) //晚上
        // The cast needs the grid's slide listener to be an OnSlideBuildAdapter, otherwise it
        // throws ClassCastException.
        val listener: OnSlideBuildAdapter = this@CourseStudentFragment.requireView()
            .findViewById<TimetableView>(R.id.timetableView).onSlideBuildListener() as OnSlideBuildAdapter
        listener.setTimes(times).setTimeTextColor(Color.BLACK)
        this@CourseStudentFragment.requireView().findViewById<TimetableView>(R.id.timetableView)
            .updateSlideView()
    }

    fun setColor(vararg colors: Int) {
        this@CourseStudentFragment.requireView().findViewById<TimetableView>(R.id.timetableView)
            .colorPool().clear().add(*Arrays.copyOf(colors, colors.size))
        this@CourseStudentFragment.requireView().findViewById<TimetableView>(R.id.timetableView)
            .updateView()
    }


    fun buildItemText() {
        this@CourseStudentFragment.requireView().findViewById<TimetableView>(R.id.timetableView)
            .callback(object : OnItemBuildAdapter() {
                // Both branches add nothing, so the cell text is the schedule name whether or not
                // it belongs to this week.
                public override fun getItemText(schedule: Schedule, isThisWeek: Boolean): String? {
                    var text = ""
                    if (isThisWeek) {
                        text += ""
                    } else {
                        text += ""
                    }
                    text += schedule.name
                    return text
                }
            })
            .updateView()
    }

    /**
     * Changes only the side column's background, then redraws the side column so the change shows.
     */
    protected fun modifySlideBgColor(color: Int) {
        val listener: OnSlideBuildAdapter = this@CourseStudentFragment.requireView()
            .findViewById<TimetableView>(R.id.timetableView).onSlideBuildListener() as OnSlideBuildAdapter
        listener.setBackground(color)
        this@CourseStudentFragment.requireView().findViewById<TimetableView>(R.id.timetableView)
            .updateSlideView()
    }

    /**
     * Changes the side column's text color through the same slide listener, then redraws it.
     */
    protected fun modifyItemTextColor(color: Int) {
        val listener: OnSlideBuildAdapter = this@CourseStudentFragment.requireView()
            .findViewById<TimetableView>(R.id.timetableView).onSlideBuildListener() as OnSlideBuildAdapter
        listener.setTextColor(color)
        this@CourseStudentFragment.requireView().findViewById<TimetableView>(R.id.timetableView)
            .updateSlideView()
    }

    protected fun customDateView() {
        this@CourseStudentFragment.requireView().findViewById<TimetableView>(R.id.timetableView)
            .callback(object : OnDateBuildAapter() {
                // Called for each day column pos. It stores that column's date TextView and layout
                // at index pos in textViews and layouts, so later header updates can reach them.
                override fun onBuildDayLayout(
                    mInflate: LayoutInflater,
                    pos: Int,
                    width: Int,
                    height: Int
                ): View? {
                    // The header is a fixed 60dp tall, while the width comes from the grid.
                    val mHeight: Int = ScreenUtils.dip2px(mActivity as Context, 60f)
                    val view =
                        mInflate.inflate(R.layout.item_custom_dateview, null, false)
                    val dayTv = view.findViewById<TextView>(R.id.id_week_day)

                    dayTv.text = dateArray[pos]

                    textViews[pos] = view.findViewById(R.id.id_week_date)
                    layouts[pos] = view.findViewById(R.id.id_week_layout)
                    val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(width, mHeight)
                    layouts[pos]!!.setLayoutParams(params)
                    // For example, weekDates[pos] = 15 shows "15日".
                    textViews[pos]!!.text = weekDates[pos].toString() + "日"

                    view.setBackgroundColor(Color.parseColor("#E7F3FF"))
                    dayTv.setBackgroundColor(Color.parseColor("#E7F3FF"))
                    return view
                }

                // The month cell takes slot 0 of textViews, and layouts[0] is set to null because
                // the cell has no day layout.
                override fun onBuildMonthLayout(
                    mInflate: LayoutInflater,
                    width: Int,
                    height: Int
                ): View? {
                    val mHeight: Int = ScreenUtils.dip2px(mActivity as Context, 60f)

                    val view =
                        mInflate.inflate(R.layout.item_custom_dateview_first, null, false)
                    view.setBackgroundColor(Color.parseColor("#E7F3FF"))

                    textViews[0] = view.findViewById(R.id.id_week_month)
                    layouts[0] = null

                    val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(width, mHeight)
                    // weekDates[0] must be a String holding a whole number. Anything else throws
                    // at the cast or at toInt.
                    val month = (weekDates[0] as String)

                    val monthInt: Int = month.toInt()
                    view.setLayoutParams(params)

                    // For example, month "9" shows "9", a line break, then "月".
                    textViews[0]!!.text = monthInt.toString() + "\n月"
                    return view
                }
            })
            .updateDateView()
    }
}
