/*
 * Supplies two fixed, in-memory timetables as lists of Schedule entries: loadDefaultSubjects holds
 * a student's week and loadDefaultSubjects2 a teacher's. Every entry is built through the private
 * subject helper, so all fields are set the same way.
 */
package piano.fragment.course

import com.zhuangfei.timetable.model.Schedule

/**
 * 课表数据：学生课表和教师课表的课程（本地数据）
 */
object SubjectRepertory {

    /** 学生课表 */
    fun loadDefaultSubjects(): List<Schedule> = listOf(
        subject("钢琴基础", "琴房楼101", "王老师", 1..16, 1, 1, 2),
        subject("基本乐理", "教学楼203", "李老师", 1..16, 1, 5, 2),
        subject("视唱练耳", "教学楼205", "张老师", 1..16, 2, 3, 2),
        subject("和声学", "教学楼301", "刘老师", 1..12, 3, 1, 2),
        subject("中国音乐史", "教学楼402", "陈老师", 1..16, 3, 7, 2),
        subject("声乐", "琴房楼208", "赵老师", 1..16, 4, 3, 2),
        subject("钢琴基础", "琴房楼101", "王老师", 1..16, 5, 1, 2),
        subject("合唱", "音乐厅", "孙老师", 1..8, 5, 9, 2)
    )

    /** 教师课表 */
    fun loadDefaultSubjects2(): List<Schedule> = listOf(
        subject("钢琴基础(一班)", "琴房楼101", "王老师", 1..16, 1, 1, 2),
        subject("钢琴基础(二班)", "琴房楼102", "王老师", 1..16, 2, 5, 2),
        subject("钢琴即兴伴奏", "琴房楼105", "王老师", 1..12, 3, 3, 2),
        subject("钢琴基础(一班)", "琴房楼101", "王老师", 1..16, 5, 1, 2),
        subject("钢琴小组课", "琴房楼110", "王老师", 1..16, 4, 7, 2)
    )

    /**
     * Fills a new Schedule from the arguments. The week range is expanded into a mutable list, so
     * 1..12 becomes the twelve weeks 1 through 12; day, start and step are copied unchanged.
     */
    private fun subject(name: String, room: String, teacher: String, weeks: IntRange, day: Int, start: Int, step: Int) =
        Schedule().apply {
            this.name = name
            this.room = room
            this.teacher = teacher
            this.weekList = weeks.toMutableList()
            this.day = day
            this.start = start
            this.step = step
        }
}
