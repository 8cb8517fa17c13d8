/*
 * Builds the app's grouped menu from a server-supplied permission list, overlaying a fixed table
 * of local menu definitions. The single instance fills localMenus at construction; initMenu then
 * turns each JSON item into a Menu and looks up a local entry with the same value string to take
 * its icon, type, target fragment and group. Unmatched items go to the "其他" group as cloud entries
 * with a default icon. getMenus exposes the resulting LinkedHashMap, whose key insertion order is
 * the group order; it is empty until initMenu has run.
 */
package lab;

import base.bean.piano.Menu;

import com.afollestad.ason.Ason;
import com.afollestad.ason.AsonArray;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import lab.fragment.lab.LabOrderEquMainFragment;
import lab.fragment.lab.LabOrderRecordFragment;
import lab.fragment.lab.LabOrderReviewFragment;
import lab.fragment.lab.LabPlayRecordFragment;
import lab.fragment.lab.LabRoomListFragment;
import lab.fragment.lab.UseControlFragment;
import lab.fragment.notice.MessageMainFragment;
import lab.fragment.notice.NoticeFragment;
import lab.fragment.repair.RepairDealMainFragment;
import lab.fragment.repair.RepairListFragment;
import lab.fragment.repair.RepairRequestFragment;
import lab.fragment.repair.RepairReviewsMainFragment;
import lab.fragment.report.ReportListFragment;
import lab.fragment.report.ReportRequestFragment;
import lab.fragment.report.ReportReviewsMainFragment;
import lab.fragment.startClass.LabStartClassMainFragment;
import lab.fragment.teacher.TeacherReviewsMainFragment;

public class MenuHelper {

    private static MenuHelper helper;

    /**
     * Lazily creates the instance on the first call and returns that same object afterwards, so
     * the local table below is built once.
     */
    public static MenuHelper getInstance() {
        if (helper == null) {
            helper = new MenuHelper();
        }
        return helper;
    }

    /**
     * Field initializers run before this body, so localMenus is already an empty ArrayList when
     * these adds execute even though it is declared further down. Each entry's first string is one
     * of the four group keys that initMenu creates. Several entries share a target fragment, and a
     * few have none (null).
     */
    private MenuHelper() {
        localMenus.add(new Menu("我的应用", "app:menus:1", "实验记录", R.drawable.icon_piano_menus_piano_up, "local", "", LabPlayRecordFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:2", "预约记录", R.drawable.icon_piano_menus_piano_order, "local", "", LabOrderRecordFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:3", "报修记录", R.drawable.icon_piano_menus_repair_list, "local", "", RepairListFragment.class));
        localMenus.add(new Menu("新闻消息", "app:menus:4", "我的消息", R.drawable.icon_piano_menus_notice_msg, "local", "", NoticeFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:5", "实验室列表", R.drawable.icon_piano_menus_piano_list, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:6", "故障报修", R.drawable.icon_piano_menus_repair_request, "local", "", RepairRequestFragment.class));
        localMenus.add(new Menu("新闻消息", "app:menus:7", "校园新闻", R.drawable.icon_piano_menus_notice_news, "local", "", NoticeFragment.class));
        localMenus.add(new Menu("新闻消息", "app:menus:8", "平台公告", R.drawable.icon_piano_menus_notice_notice, "local", "", NoticeFragment.class));
        localMenus.add(new Menu("其他", "app:menus:9", "用户监控", R.drawable.icon_piano_menus_use_control, "local", "", UseControlFragment.class));
        localMenus.add(new Menu("新闻消息", "app:menus:10", "消息发布", R.drawable.icon_piano_menus_msg_submit, "local", "", MessageMainFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:11", "一键开门", R.drawable.icon_piano_menus_open_door, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:12", "应急开门", R.drawable.icon_piano_menus_urgent_door, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:13", "应急常开", R.drawable.icon_piano_menus_urgent_open, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:14", "应急恢复", R.drawable.icon_piano_menus_urgent_resume, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:15", "违规举报", R.drawable.icon_piano_menus_report_request, "local", "", ReportRequestFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:16", "一键常开", R.drawable.icon_piano_menus_always_open, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:17", "举报列表", R.drawable.icon_piano_menus_report_list, "local", "", ReportListFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:18", "一键恢复", R.drawable.icon_piano_menus_resume_open, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:19", "班主任审核", R.drawable.icon_piano_menus_teacher_reviews, "local", "", TeacherReviewsMainFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:20", "报修审核", R.drawable.icon_piano_menus_repair_reviews, "local", "", RepairReviewsMainFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:21", "报修维护", R.drawable.icon_piano_menus_repair_modify, "local", "", RepairDealMainFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:22", "管理员审核", R.drawable.icon_piano_menus_admin_reviews, "local", "", TeacherReviewsMainFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:23", "举报审核", R.drawable.icon_piano_menus_report_reviews, "local", "", ReportReviewsMainFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:35", "预约审批", R.drawable.icon_piano_menus_order_reviews, "local", "", LabOrderReviewFragment.class));
        localMenus.add(new Menu("我的应用", "app:menus:101", "预约仪器", R.drawable.icon_piano_menus_lab_order, "local", "", LabOrderEquMainFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:24", "视频监控", R.drawable.icon_piano_menus_video_control, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:25", "一键开灯", R.drawable.icon_piano_menus_light_open, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:26", "一键关灯", R.drawable.icon_piano_menus_light_close, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:27", "灯全开", R.drawable.icon_piano_menus_light_all_open, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:28", "灯全关", R.drawable.icon_piano_menus_light_all_close, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:33", "风扇开", R.drawable.icon_menus_fan_open, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("实验室应用", "app:menus:34", "风扇关", R.drawable.icon_menus_fan_close, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("其他", "app:menus:29", "管理界面", R.drawable.icon_piano_menus_manage_page, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("其他", "app:menus:30", "在线界面", R.drawable.icon_piano_menus_online_page, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("其他", "app:menus:31", "继续实验", R.drawable.icon_piano_menus_piano_continue, "local", "", LabRoomListFragment.class));
        localMenus.add(new Menu("其他", "app:menus:32", "学校统计", R.drawable.icon_memus_school_count, "cloud", "", MenuCloudFragment.class));
        localMenus.add(new Menu("其他", "app:menus:55", "电量查看", R.drawable.icon_memus_check_power, "cloud", "", MenuCloudFragment.class));
        localMenus.add(new Menu("其他", "app:menus:100", "课程开课", R.drawable.icon_menus_warning, "local", "", LabStartClassMainFragment.class));
        localMenus.add(new Menu("其他", "app:menus:56", "解锁卡", R.drawable.icon_memus_unlock_card, "local", "", null));
        localMenus.add(new Menu("其他", "app:menus:57", "请假审批", R.drawable.icon_memus_leave_approve, "local", "", null));
        localMenus.add(new Menu("其他", "app:menus:58", "请假", R.drawable.icon_memus_leave_main, "local", "", null));

    }

    // 本地菜单
    private List<Menu> localMenus = new ArrayList<>();
    // 所有的菜单
    private LinkedHashMap<String, ArrayList<Menu>> menus = new LinkedHashMap<>();

    // 把菜单信息加到菜单中
    public void initMenu(AsonArray arrs) {
        // Clearing first means a second call replaces the previous groups instead of appending
        // duplicates; the map object itself is reused, so references obtained earlier from
        // getMenus see the new content.
        menus.clear();
        // 定义顺序
        menus.put("我的应用", new ArrayList<Menu>());
        menus.put("实验室应用", new ArrayList<Menu>());
        menus.put("新闻消息", new ArrayList<Menu>());
        menus.put("其他", new ArrayList<Menu>());
        for (int i = 0; i < arrs.size(); i++) {
            // Each element is cast to Ason; null elements are skipped and produce no menu.
            Ason item = (Ason) arrs.get(i);
            if (item != null) {
                Menu menu = new Menu();
                // Missing keys fall back to empty strings and an infoCount of 0, so the equals
                // calls below never run on a missing field.
                menu.setName(item.get("permName", ""));
                menu.setValue(item.get("permValue", ""));
                menu.setUrl(item.get("permUrl", ""));
                menu.setInfoCount(item.getInt("infoCount", 0));

                // 匹配到本地菜单时,用本地的配置;名称含"琴"时也用本地名称
                for (Menu localMenu : getLocalMenus()) {
                    // Matching is by exact value string, and the loop stops at the first hit; the
                    // value strings in the local table are all distinct, so at most one entry can
                    // match.
                    if (menu.getValue().equals(localMenu.getValue())) {
                        if (menu.getName().contains("琴")) {
                            menu.setName(localMenu.getName());
                        }
                        // Display settings come from the local table while the name (unless
                        // replaced above), url and infoCount stay as sent by the server.
                        menu.setImg(localMenu.getImg());
                        menu.setType(localMenu.getType());
                        menu.setGo(localMenu.getGo());
                        menu.setGroup(localMenu.getGroup());
                        break;
                    }
                }
                // Example: an item with permValue "app:menus:99" matches no local entry, so its
                // group stays as initialised, is set to "其他" with type "cloud" and the default
                // icon, and opens MenuCloudFragment only when permUrl is non-empty.
                if (menu.getGroup().equals("")) { // 没有找到,那就把他放到云中心的其他中
                    menu.setGroup("其他");
                    menu.setType("cloud");
                    menu.setImg(R.drawable.ic_lab_normal_blue_24dp);
                    if (!menu.getUrl().equals("")) {
                        menu.setGo(MenuCloudFragment.class);
                    } else {
                        menu.setGo(null);
                    }
                }
                // Items are appended to their group's list in the order they appear in arrs.
                put(menu);
            }
        }
    }

    // 放到menus 中
    private void put(Menu menu) {
        // A menu whose group is not one of the four keys created in initMenu is logged through
        // Logger.e and dropped rather than added under a new key.
        if (menus.get(menu.getGroup()) == null) {
            Logger.e(menu.getGroup());
        } else {
            Objects.requireNonNull(menus.get(menu.getGroup())).add(menu);
        }
    }

    private List<Menu> getLocalMenus() {
        return localMenus;
    }

    /**
     * Returns the live map, not a copy, so changes a caller makes to it or to its lists alter the
     * helper's state.
     */
    public LinkedHashMap<String, ArrayList<Menu>> getMenus() {
        return menus;
    }
}
