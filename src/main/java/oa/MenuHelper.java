/*
 * Builds the grouped menu a user sees from a server permission tree, giving each permitted entry
 * either a built-in fragment screen or a cloud page. The private constructor fills a fixed table
 * of built-in entries once. initMenu then walks the server JSON, looks each child up in that table
 * by value, and stores the result in an insertion-ordered map from group name to entries. getMenus
 * holds nothing until initMenu has run, and each later initMenu call rebuilds the same map in
 * place.
 */
package oa;

import base.bean.piano.Menu;

import com.afollestad.ason.Ason;
import com.afollestad.ason.AsonArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import oa.fragment.buyer.OaBuyerListFragment;
import oa.fragment.buyer.OaBuyerRecordFragment;
import oa.fragment.buyer.OaCashTackInFragment;
import oa.fragment.buyer.OaCashTackOutFragment;
import oa.fragment.buyer.OaFreightSubmitFragment;
import oa.fragment.buyer.OaSaleRecordFragment;
import oa.fragment.buyer.OaStockListFragment;
import oa.fragment.comment.OaIssueMainFragment;
import oa.fragment.customer.OaClientMainFragment;
import oa.fragment.customer.OaClientManagerFragment;
import oa.fragment.customer.OaSupplierMainFragment;
import oa.fragment.customer.OaSupplierManagerFragment;
import oa.fragment.daily.OaDailyDisplayListFragment;
import oa.fragment.daily.OaDailyDisplayListQueryFragment;
import oa.fragment.follow.OaFollowClientPriceMainFragment;
import oa.fragment.follow.OaFollowLeaveFragment;
import oa.fragment.follow.OaFollowMainFragment;
import oa.fragment.follow.OaFollowSearchFragment;
import oa.fragment.follow.OaFollowSubmitMainFragment;
import oa.fragment.other.OaBorrowMoneyFragment;
import oa.fragment.other.OaPersonnelMainFragment;
import oa.fragment.progress.OaProgressRequestMainFragment;
import oa.fragment.project.OaProjectMainFragment;
import oa.fragment.project.OaProjectMyFragment;
import oa.fragment.task.OaTaskMainFragment;
import oa.fragment.user.OaCheckInReviewFragment;
import oa.fragment.user.OaUserCheckInFragment;
import oa.fragment.user.OaUserListFragment;
import oa.fragment.user.OaUserTrainRecordFragment;

public class MenuHelper {

    /**
     * Set on the first getInstance call and then reused, so the built-in table and the last parsed
     * menu are shared by every caller.
     */
    private static MenuHelper helper;

    /**
     * Filled only by the constructor. initMenu scans it front to back and takes the first entry
     * whose value matches, so if two entries ever shared a value the earlier one would win.
     */
    private List<Menu> localMenus = new ArrayList<>();
    /**
     * Maps a group name to that group's entries. LinkedHashMap keeps groups in the order the
     * server sent them, which a plain HashMap would not.
     */
    private LinkedHashMap<String, ArrayList<Menu>> menus = new LinkedHashMap<>();

    public static MenuHelper getInstance() {
        if (helper == null) {
            helper = new MenuHelper();
        }
        return helper;
    }

    /**
     * Registers one entry per built-in screen, each with an icon, a "local" tag and the fragment
     * class to open. A server child gets one of these screens only when its permValue equals an
     * entry's value. The oa:app:menus numbers run 1 to 27 and then 30 and 31.
     */
    private MenuHelper() {
        localMenus.add(new Menu("", "oa:app:menus:1", "日志跟进", R.drawable.icon_oa_menus_follow_main, "local", "", OaFollowMainFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:2", "任务焦点", R.drawable.icon_oa_menus_issue_main, "local", "", OaIssueMainFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:3", "跟进事件管理", R.drawable.icon_oa_menus_follow_submit_main, "local", "", OaFollowSubmitMainFragment.class));
        localMenus.add(new Menu("", "oa:app:menus:4", "请假", R.drawable.icon_oa_menus_follow_leave, "local", "", OaFollowLeaveFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:5", "申请采购", R.drawable.icon_oa_menus_buyer_request, "local", "", OaBuyerListFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:6", "借款", R.drawable.icon_oa_menus_borrow_money, "local", "", OaBorrowMoneyFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:7", "登记运费", R.drawable.icon_oa_menus_freight_submit, "local", "", OaFreightSubmitFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:8", "供应商", R.drawable.icon_oa_menus_suppliers_main, "local", "", OaSupplierMainFragment.class));
        localMenus.add(new Menu("", "oa:app:menus:9", "客户", R.drawable.icon_oa_menus_customer_main, "local", "", OaClientMainFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:10", "跟进事件", R.drawable.icon_oa_menus_follow_search, "local", "", OaFollowSearchFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:11", "考勤", R.drawable.icon_oa_menus_user_check_in, "local", "", OaUserCheckInFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:12", "我的申请", R.drawable.icon_oa_menus_progress_request_main, "local", "", OaProgressRequestMainFragment.class));
        localMenus.add(new Menu("", "oa:app:menus:13", "培训", R.drawable.icon_oa_menus_user_train_record, "local", "", OaUserTrainRecordFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:14", "任务", R.drawable.icon_oa_menus_task_main, "local", "", OaTaskMainFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:15", "项目", R.drawable.icon_oa_menus_project_main, "local", "", OaProjectMainFragment.class));
        localMenus.add(new Menu("", "oa:app:menus:16", "我的项目", R.drawable.icon_oa_menus_project_my, "local", "", OaProjectMyFragment.class));
        localMenus.add(new Menu("", "oa:app:menus:17", "人员通讯录", R.drawable.icon_oa_menus_user_list, "local", "", OaUserListFragment.class));
        localMenus.add(new Menu("", "oa:app:menus:18", "人事事件查询", R.drawable.icon_oa_menus_personnel_main, "local", "", OaPersonnelMainFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:19", "采购记录", R.drawable.icon_oa_menus_buyer_list, "local", "", OaBuyerRecordFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:20", "客户报价", R.drawable.icon_oa_menus_client_price, "local", "", OaFollowClientPriceMainFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:21", "供应商管理", R.drawable.icon_oa_menus_suppliers_manager, "local", "", OaSupplierManagerFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:22", "客户管理", R.drawable.icon_oa_menus_client_manager, "local", "", OaClientManagerFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:23", "销售记录", R.drawable.icon_oa_menus_buyer_review, "local", "", OaSaleRecordFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:24", "库存查询", R.drawable.icon_oa_menus_stock_list, "local", "", OaStockListFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:25", "资金收入单", R.drawable.icon_oa_menus_cash_take_in, "local", "", OaCashTackInFragment.class));
        localMenus.add(new Menu("", "oa:app:menus:26", "资金支出单", R.drawable.icon_oa_menus_cash_take_out, "local", "", OaCashTackOutFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:27", "考勤记录报表", R.drawable.icon_oa_menus_check_in_review, "local", "", OaCheckInReviewFragment.class));

        localMenus.add(new Menu("", "oa:app:menus:30", "工作日志", R.drawable.icon_oa_work_log, "local", "", OaDailyDisplayListFragment.class));
        localMenus.add(new Menu("", "oa:app:menus:31", "工作日志查询", R.drawable.icon_oa_work_log, "local", "", OaDailyDisplayListQueryFragment.class));


    }

    /**
     * Reads each array element as a group: its permName becomes the map key, and its children
     * array supplies entries with permName, permValue and permUrl. Any missing string reads as
     * empty. Example: one group with three children, the second null, yields one key mapped to a
     * two-entry list in server order.
     */
    public void initMenu(AsonArray array) {
        // Empties the existing map rather than creating a new one, so a reference obtained earlier
        // from getMenus is cleared and refilled as well.
        menus.clear();
        for (int i = 0; i < array.size(); i++) {
            Ason item = (Ason) array.get(i);
            if (item != null) {
                AsonArray children = item.getJsonArray("children");
                ArrayList<Menu> list = new ArrayList<>();
                // The list is put before its children are read, so a group with no usable children
                // still appears, with an empty list. If two groups share a permName, the later
                // list replaces the earlier one, but LinkedHashMap keeps the key at its first
                // position.
                menus.put(item.get("permName", ""), list);
                for (Ason child : (AsonArray<Ason>) children) {
                    // Null children are skipped, so the list can be shorter than the children
                    // array.
                    if (child != null) {
                        Menu menu = new Menu();
                        menu.setGroup(item.get("permName", ""));
                        menu.setName(child.get("permName", ""));
                        menu.setValue(child.get("permValue", ""));
                        // This is a linear scan with a break at the first equal value. It copies
                        // the screen, icon, type and url of the matching entry and keeps the name
                        // and group from the server.
                        for (Menu menu1 : getLocalMenus()) {
                            if (menu1.getValue().equals(menu.getValue())) {
                                menu.setGo(menu1.getGo());
                                menu.setImg(menu1.getImg());
                                menu.setType(menu1.getType());
                                menu.setUrl(menu1.getUrl());
                                break;
                            }
                        }
                        // No local screen for this permission: open it as a cloud page
                        if (menu.getType().equals("")) {
                            // The fallback test relies on a new Menu starting with an empty type
                            // and on every matched built-in entry carrying a non-empty one. The
                            // cloud entry reuses the first built-in icon and takes its address
                            // from permUrl, which is empty if absent.
                            menu.setGo(MenuCloudFragment.class);
                            menu.setImg(R.drawable.icon_oa_menus_follow_main);
                            menu.setType("cloud");
                            menu.setUrl(child.get("permUrl", ""));
                        }
                        list.add(menu);

                    }
                }
            }
        }
    }

    private List<Menu> getLocalMenus() {
        return localMenus;
    }

    /**
     * Returns the live map rather than a copy, so callers see the latest initMenu result, and any
     * change they make alters the shared menu.
     */
    public LinkedHashMap<String, ArrayList<Menu>> getMenus() {
        return menus;
    }
}
