/*
 * Builds the app's grouped function menu by merging a server-supplied permission list with a
 * built-in catalogue of known entries. The catalogue is filled once, when the lazily created
 * singleton is constructed. Each `initMenu` call rebuilds the grouped map from a JSON array: every
 * server item is matched by its permission value against the catalogue, which supplies the icon,
 * type, target fragment and group. Items with no match are sent to a generic cloud entry.
 * `getMenus` exposes the live result, so callers must run `initMenu` first or they will see an
 * empty map.
 */
package piano;

import base.bean.piano.Menu;

import com.afollestad.ason.Ason;
import com.afollestad.ason.AsonArray;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import layout.PianoC_ElectricityFragment;

import piano.fragment.askForLeave.PianoLeaveRequestMainFragment;
import piano.fragment.askForLeave.PianoLeaveResponseMainFragment;
import piano.fragment.course.CourseStudentFragment;
import piano.fragment.course.CourseTeacherFragment;
import piano.fragment.course.LearningMaterialsFragment;
import piano.fragment.equipment.EquipmentListFragment;
import piano.fragment.me.UserInfoFragment;
import piano.fragment.notice.MessageMainFragment;
import piano.fragment.notice.NoticeFragment;
import piano.fragment.piano.PianoCodeFragment;
import piano.fragment.piano.PianoDeviceListFragment;
import piano.fragment.piano.PianoDeviceRoomFragment;
import piano.fragment.piano.PianoHVACFragment;
import piano.fragment.piano.PianoHVACGateFragment;
import piano.fragment.piano.PianoOrderRecordFragment;
import piano.fragment.piano.PianoPlayRecordFragment;
import piano.fragment.piano.PianoPlayRecordTotalFragment;
import piano.fragment.piano.PianoRoomListFragment;
import piano.fragment.piano.PianoRoomLockMainFragment;
import piano.fragment.piano.UseControlFragment;
import piano.fragment.repair.PianoProgressApproveMainFragment;
import piano.fragment.repair.RepairDealMainFragment;
import piano.fragment.repair.RepairListFragment;
import piano.fragment.repair.RepairRequestFragment;
import piano.fragment.repair.RepairReviewsMainFragment;
import piano.fragment.report.ReportListFragment;
import piano.fragment.report.ReportRequestFragment;
import piano.fragment.report.ReportReviewsMainFragment;
import piano.fragment.teacher.TeacherReviewsMainFragment;
import piano.fragment.unlock.PianoUnlockCardMainFragment;

public class MenuHelper {
    /**
     * Created on the first `getInstance` call and shared afterwards, so the catalogue is built
     * only once per process.
     */
    private static MenuHelper helper;
    /**
     * Catalogue of known entries, read by `initMenu` through `getLocalMenus`; it is filled only in
     * the constructor and never changed afterwards.
     */
    private List<Menu> localMenus = new ArrayList<>();
    /**
     * Group label to entries; a `LinkedHashMap` keeps the groups in the order `initMenu` inserts
     * them, so the display order is fixed there and not by the JSON.
     */
    private LinkedHashMap<String, ArrayList<Menu>> menus = new LinkedHashMap<>();

    /**
     * Lazy creation with a null check; the first caller triggers the constructor and so the
     * catalogue build.
     */
    public static MenuHelper getInstance() {
        if (helper == null)
            helper = new MenuHelper();
        return helper;
    }

    /**
     * Each entry ties a permission value such as app:menus:1 to a group label, a display name, an
     * icon, a type ("local" or "cloud") and a target fragment class. Many values share one
     * fragment: for example the door, light and emergency actions all open
     * `PianoRoomListFragment`, and three of the news entries open `NoticeFragment`.
     */
    private MenuHelper() {
        localMenus.add(new Menu("我的应用", "app:menus:1", "上琴记录", R.drawable.icon_piano_menus_piano_up, "local", "", PianoPlayRecordFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:2", "预约记录", R.drawable.icon_piano_menus_piano_order, "local", "", PianoOrderRecordFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:3", "报修记录", R.drawable.icon_piano_menus_repair_list, "local", "", RepairListFragment.class));
        localMenus.add(new Menu("新闻消息", "app:menus:4", "我的消息", R.drawable.icon_piano_menus_notice_msg, "local", "", NoticeFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:5", "琴房列表", R.drawable.icon_piano_menus_piano_list, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:6", "故障报修", R.drawable.icon_piano_menus_repair_request, "local", "", RepairRequestFragment.class));
        localMenus.add(new Menu("新闻消息", "app:menus:7", "校园新闻", R.drawable.icon_piano_menus_notice_news, "local", "", NoticeFragment.class));
        localMenus.add(new Menu("新闻消息", "app:menus:8", "平台公告", R.drawable.icon_piano_menus_notice_notice, "local", "", NoticeFragment.class));
        localMenus.add(new Menu("其他", "app:menus:9", "用户监控", R.drawable.icon_piano_menus_use_control, "local", "", UseControlFragment.class));
        localMenus.add(new Menu("新闻消息", "app:menus:10", "消息发布", R.drawable.icon_piano_menus_msg_submit, "local", "", MessageMainFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:11", "一键开门", R.drawable.icon_piano_menus_open_door, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:12", "应急开门", R.drawable.icon_piano_menus_urgent_door, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:70", "设备时间矫正", R.drawable.icon_piano_menus_piano_up, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:85", "专属琴房", R.drawable.icon_piano_menus_piano_up, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:13", "应急常开", R.drawable.icon_piano_menus_urgent_open, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:14", "应急恢复", R.drawable.icon_piano_menus_urgent_resume, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:15", "违规举报", R.drawable.icon_piano_menus_report_request, "local", "", ReportRequestFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:16", "一键常开", R.drawable.icon_piano_menus_always_open, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:17", "举报列表", R.drawable.icon_piano_menus_report_list, "local", "", ReportListFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:18", "一键恢复", R.drawable.icon_piano_menus_resume_open, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:19", "班主任审核", R.drawable.icon_piano_menus_teacher_reviews, "local", "", TeacherReviewsMainFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:20", "报修审核", R.drawable.icon_piano_menus_repair_reviews, "local", "", RepairReviewsMainFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:21", "报修维护", R.drawable.icon_piano_menus_repair_modify, "local", "", RepairDealMainFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:22", "管理员审核", R.drawable.icon_piano_menus_admin_reviews, "local", "", TeacherReviewsMainFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:23", "举报审核", R.drawable.icon_piano_menus_report_reviews, "local", "", ReportReviewsMainFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:54", "上琴总记录", R.drawable.icon_piano_menus_piano_up, "local", "", PianoPlayRecordTotalFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:59", "学生课程", R.drawable.icon_piano_menus_piano_up, "local", "", CourseStudentFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:60", "教师课程", R.drawable.icon_piano_menus_piano_up, "local", "", CourseTeacherFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:48", "预约审批", R.drawable.icon_piano_menus_repair_reviews, "local", "", PianoProgressApproveMainFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:24", "视频监控", R.drawable.icon_piano_menus_video_control, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:25", "一键开灯", R.drawable.icon_piano_menus_light_open, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:26", "一键关灯", R.drawable.icon_piano_menus_light_close, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:27", "灯全开", R.drawable.icon_piano_menus_light_all_open, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:28", "灯全关", R.drawable.icon_piano_menus_light_all_close, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:36", "教师开门", R.drawable.icon_piano_menus_open_door, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("琴房应用", "app:menus:79", "控电", R.drawable.icon_piano_menus_light_open, "local", "", PianoC_ElectricityFragment.class));
        localMenus.add(new Menu("其他", "app:menus:29", "管理界面", R.drawable.icon_piano_menus_manage_page, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("其他", "app:menus:30", "在线界面", R.drawable.icon_piano_menus_online_page, "local", "", PianoRoomListFragment.class));
        localMenus.add(new Menu("其他", "app:menus:31", "继续上琴", R.drawable.icon_piano_menus_piano_continue, "local", "", PianoRoomListFragment.class));
        // These two entries carry the group "实验室应用", which is not one of the groups `initMenu`
        // creates. A server item matching them is therefore logged by `put` and left out of the
        // result; their target fragment is also null.
        localMenus.add(new Menu("实验室应用", "app:menus:33", "风扇开", R.drawable.icon_menus_fan_open, "local", "", null));
        localMenus.add(new Menu("实验室应用", "app:menus:34", "风扇关", R.drawable.icon_menus_fan_close, "local", "", null));
        // Catalogue entries of type "cloud" point at `MenuCloudFragment`, the same target the
        // fallback in `initMenu` assigns to unknown items that have a URL.
        localMenus.add(new Menu("其他", "app:menus:32", "学校统计", R.drawable.icon_memus_school_count, "cloud", "", MenuCloudFragment.class));
        localMenus.add(new Menu("其他", "app:menus:55", "电量查看", R.drawable.icon_memus_check_power, "cloud", "", MenuCloudFragment.class));
        localMenus.add(new Menu("其他", "app:menus:100", "紧急报警", R.drawable.icon_menus_warning, "cloud", "", MenuCloudFragment.class));
        localMenus.add(new Menu("其他", "app:menus:56", "解锁卡", R.drawable.icon_memus_unlock_card, "local", "", PianoUnlockCardMainFragment.class));
        localMenus.add(new Menu("其他", "app:menus:57", "请假审批", R.drawable.icon_memus_leave_approve, "local", "", PianoLeaveResponseMainFragment.class));
        localMenus.add(new Menu("其他", "app:menus:58", "请假", R.drawable.icon_memus_leave_main, "local", "", PianoLeaveRequestMainFragment.class));
        localMenus.add(new Menu("其他", "app:menus:49", "空调单控", R.drawable.icon_piano_hvac_single, "local", "", PianoHVACFragment.class));
        localMenus.add(new Menu("其他", "app:menus:50", "空调集控", R.drawable.icon_piano_hvac_gate, "local", "", PianoHVACGateFragment.class));
        // Known entry with no target fragment; after merging, its `go` stays null, exactly as
        // copied.
        localMenus.add(new Menu("其他", "app:menus:51", "空调总控", R.drawable.icon_piano_hvac_total, "local", "", null));
        localMenus.add(new Menu("其他", "app:menus:53", "锁状态", R.drawable.icon_piano_menus_piano_up, "local", "", PianoRoomLockMainFragment.class));
        localMenus.add(new Menu("其他", "app:menus:66", "二维码上琴", R.drawable.icon_piano_menus_piano_up, "local", "", PianoCodeFragment.class));
        localMenus.add(new Menu("电子琴应用", "app:menus:40", "电源单开", R.drawable.icon_piano_menus_power_open, "local", "", PianoDeviceListFragment.class));
        localMenus.add(new Menu("电子琴应用", "app:menus:41", "电源单关", R.drawable.icon_piano_menus_power_close, "local", "", PianoDeviceListFragment.class));
        localMenus.add(new Menu("电子琴应用", "app:menus:42", "房间开灯", R.drawable.icon_piano_menus_light_all_open, "local", "", PianoDeviceListFragment.class));
        localMenus.add(new Menu("电子琴应用", "app:menus:43", "房间关灯", R.drawable.icon_piano_menus_light_all_close, "local", "", PianoDeviceListFragment.class));
        localMenus.add(new Menu("电子琴应用", "app:menus:44", "控制器全开", R.drawable.icon_piano_menus_device_all_open, "local", "", PianoDeviceListFragment.class));
        localMenus.add(new Menu("电子琴应用", "app:menus:45", "控制器全关", R.drawable.icon_piano_menus_device_all_close, "local", "", PianoDeviceListFragment.class));
        localMenus.add(new Menu("电子琴应用", "app:menus:46", "电源全开", R.drawable.icon_piano_menus_power_all_open, "local", "", PianoDeviceRoomFragment.class));
        localMenus.add(new Menu("电子琴应用", "app:menus:47", "电源全关", R.drawable.icon_piano_menus_power_all_close, "local", "", PianoDeviceRoomFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:52", "设备列表", R.drawable.icon_piano_menus_piano_up, "local", "", EquipmentListFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:68", "个人信息", R.drawable.icon_piano_menus_piano_up, "local", "", UserInfoFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:67", "资源文件", R.drawable.icon_piano_menus_piano_up, "local", "", LearningMaterialsFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:74", "预约开门", R.drawable.icon_piano_menus_piano_up, "local", "", PianoRoomListFragment.class));
    }

    /**
     * Starts with an empty map and re-adds the five fixed groups, so each call replaces the
     * previous result instead of appending to it. Groups left without items still appear, as empty
     * lists. Each element of `json` is cast to `Ason`, so a non-object element would throw
     * `ClassCastException` here.
     */
    public void initMenu(AsonArray json) {
        menus.clear();
        menus.put("我的应用", new ArrayList<>());
        menus.put("琴房应用", new ArrayList<>());
        menus.put("电子琴应用", new ArrayList<>());
        menus.put("新闻消息", new ArrayList<>());
        menus.put("其他", new ArrayList<>());

        for (int i = 0; i < json.size(); i++) {
            Ason item = (Ason) json.get(i);
            // Null elements are skipped, so they add nothing to any group.
            if (item == null)
                continue;
            Menu menu = new Menu();
            // Missing keys default to "", which keeps the later `equals` calls on value, group and
            // URL from being made on null.
            menu.setName(item.get("permName", ""));
            menu.setValue(item.get("permValue", ""));
            menu.setUrl(item.get("permUrl", ""));
            menu.setMemo(item.get("memo", ""));
            // Linear scan that stops at the first catalogue entry with the same value. Only the
            // icon, type, target and group are taken from the catalogue; the name, URL and memo
            // from the server are kept. For example, an item with permValue "app:menus:2" gets
            // `PianoOrderRecordFragment` and the group "我的应用", whatever its permName says.
            for (Menu oldMenu : getLocalMenus()) {
                if (menu.getValue().equals(oldMenu.getValue())) {
                    menu.setImg(oldMenu.getImg());
                    menu.setType(oldMenu.getType());
                    menu.setGo(oldMenu.getGo());
                    menu.setGroup(oldMenu.getGroup());
                    break;
                }
            }
            // Menus unknown locally fall back to the generic cloud entry
            if (menu.getGroup().equals("")) {
                // This branch runs only when no catalogue entry supplied a group. A target is
                // assigned only when the server gave a URL. For example, value "app:menus:999"
                // with permUrl "abc" becomes a cloud item in "其他" that opens `MenuCloudFragment`.
                // The same value with an empty URL gets a null target.
                menu.setGroup("其他");
                menu.setType("cloud");
                menu.setImg(R.drawable.icon_piano_normal);
                if (!menu.getUrl().equals(""))
                    menu.setGo(MenuCloudFragment.class);
                else
                    menu.setGo(null);
            }
            // Items are appended in JSON order within their group, so the server's ordering is
            // kept inside each group.
            put(menu);
        }
    }

    /**
     * Only the five groups created by `initMenu` are accepted. Any other group name is written to
     * the error log and the item is dropped without an exception. The `requireNonNull` call wraps
     * a lookup that was just checked to be non-null.
     */
    private void put(Menu menu) {
        if (menus.get(menu.getGroup()) == null)
            Logger.e(menu.getGroup());
        else
            Objects.requireNonNull(menus.get(menu.getGroup())).add(menu);
    }

    /**
     * Returns the catalogue list itself, not a copy.
     */
    private List<Menu> getLocalMenus() {
        return localMenus;
    }

    /**
     * Returns the internal map itself, so a later `initMenu` call empties and refills the same
     * object a caller may still hold. Before the first `initMenu` call the map is empty.
     */
    public LinkedHashMap<String, ArrayList<Menu>> getMenus() {
        return menus;
    }
}
