/*
 * Covers the follow-up, client quote, client and supplier screens by stubbing each endpoint with
 * server.reply before the action that calls it, then checking the request parameters sent and the
 * resulting screen, toast or fragment. The shared follow, others and client JSON strings are the
 * list rows; follow and others differ in adding person (7 against 8) and finish state, which the
 * permission and status checks rely on. Several tests check form validation by submitting
 * repeatedly, filling one more field each time, so the order of the expected toasts follows the
 * order of the form's checks. The picker helpers from CrmSteps supply the client, contact and
 * staff ids that later appear in the saved payloads.
 */
package oa

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import oa.fragment.customer.OaClientManagerFragment
import oa.fragment.follow.OaFollowSubmitMainFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class OaCrmJobsTest : CrmSteps() {
    /**
     * A follow event added by person 7, the user the requests send, and not finished (isFinish 0).
     */
    private val follow = """{"id":5,"followSn":"F5","clientName":"华为","title":"回访","relationPersonName":"张三","addPersonId":7,"addPersonName":"张三","isFinish":0,"specialTypeName":"紧急","addTime":0}"""
    private val client = """{"id":11,"clientName":"华为","contactPerson":"刘经理","phone":"138","province":"广东","city":"深圳","address":"科技园","tel":"0755-1","email":"a@b.c","invoice":true}"""
    /**
     * A finished follow event added by person 8, used where only the creator may act.
     */
    private val others = """{"id":6,"followSn":"F6","clientName":"中兴","title":"催款","addPersonId":8,"isFinish":1,"specialTypeName":"","addTime":0}"""

    @Test
    fun o29MyDailyFollowUps() {
        server.reply("/crm/getFollowByRPId", """{"total":1,"rows":[$follow]}""")
        open("1 日志跟进")
        val q = sent("/crm/getFollowByRPId", "queryParam")
        // Expects the query to carry tenant t1 and relationPersonId 7.
        assertEquals("t1 7", "${q["tenantId"]} ${q["relationPersonId"]}")
        // isFinish 0 is shown as the unfinished status text next to the special type name.
        assertEquals("华为 回访 未完成 紧急", listOf(R.id.follow_title, R.id.follow_content, R.id.follow_status, R.id.follow_type).joinToString(" ") { row(0, it) })
        tap(R.id.select_type)
        // Picking option 2 of the status filter sends isFinish 1.
        assertEquals(1, JSONObject(sends("/crm/getFollowByRPId") { pick(2) }.params["queryParam"]!!)["isFinish"])
        type(R.id.search_text, "华为")
        // The search text is sent as the fuzzy query field.
        assertEquals("华为", JSONObject(sends("/crm/getFollowByRPId") { enter(R.id.search_text) }.params["queryParam"]!!)["fuzzy"])
    }

    @Test
    fun o30FollowLogWithPhoto() {
        // Fine location is granted so the screen's location lookup can run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        server.reply("/crm/getFollowByRPId", """{"total":1,"rows":[$follow]}""")
        open("1 日志跟进")
        request("/crm/getFollowByRPId")
        // The network provider is enabled on the shadowed location manager so the later simulated
        // fix can be delivered.
        val gps = shadowOf(act.getSystemService(LocationManager::class.java)).apply { setProviderEnabled(LocationManager.NETWORK_PROVIDER, true) }
        server.reply("/crm/listFollowlist", """[{"id":3,"personName":"王五","description":"已联系","chargerAdivce":"继续跟","addTime":0,"urls":[]}]""")
        // Clicking the row requests its follow entries by the event's followSn.
        assertEquals("F5", JSONObject(sends("/crm/listFollowlist") { clickRow(0) }.params["clientfollowListVo"]!!)["followSn"])
        // Each entry shows the person name and description joined by a full-width colon, with the
        // advice on its own line.
        assertEquals("王五：已联系 继续跟", row(0, R.id.follow_advice_content) + " " + row(0, R.id.follow_advice_desc))
        // The simulated fix is at latitude 22.5, longitude 114.0; idle runs the pending work that
        // delivers it.
        gps.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 22.5; longitude = 114.0 })
        idle()
        tap(R.id.follow_btn_submit)
        assertEquals("请输入日志内容", toast())
        type(R.id.follow_edit, "电话沟通")
        tap(R.id.follow_btn_submit)
        // Content is checked before status, so only the second submit reaches the status prompt.
        assertEquals("请选择跟进状态", toast())
        tap(R.id.select_status)
        pick(1)
        item(0, R.id.photoRecyclerView).performClick()
        photoPicked()
        server.reply("/file/uploadPicture", """["/up/1.jpg"]""").reply("/crm/addClientfollowList", "")
        tap(R.id.follow_btn_submit)
        // The one picked photo is uploaded under the files field.
        assertEquals(1, request("/file/uploadPicture").files["files"]!!.size)
        val vo = sent("/crm/addClientfollowList", "clientfollowListVo")
        // Expects followSn F5, the typed description, personId and chargeId both 7, isFinish 1
        // from the first status option, and urls holding the path returned by the upload reply.
        assertEquals("F5 电话沟通 7 7 1 [\"\\/up\\/1.jpg\"]", "${vo["followSn"]} ${vo["description"]} ${vo["personId"]} ${vo["chargeId"]} ${vo["isFinish"]} ${vo["urls"]}")
        assertEquals("跟进日志提交成功", toast())
    }

    @Test
    fun o31MyFollowEventsDeleteAndOwnOnly() {
        server.reply("/crm/listClientfollow", """{"total":2,"rows":[$follow,$others]}""")
        open("3 跟进事件管理")
        val q = sent("/crm/listClientfollow", "queryParam")
        // Expects tenant t1, addPersonId 7 and page index 1.
        assertEquals("""t1 7 1""", "${q["tenantId"]} ${q["addPersonId"]} ${sent("/crm/listClientfollow", "paging")["pageIndex"]}")
        tapIn(1, R.id.content)
        // Row 1 belongs to person 8, so opening it is refused with a toast.
        assertEquals("您不是创建人，没有权限", toast())
        tapIn(0, R.id.del)
        server.reply("/crm/removeClientfollow", "删除成功")
        tapText("确定")
        // Delete sends the event id with doDelete true.
        assertEquals("""{"id":5,"doDelete":true}""", request("/crm/removeClientfollow").params["clientfollowVo"])
        assertEquals("删除成功", toast())
    }

    @Test
    fun o32NewFollowEventWithPickers() {
        server.reply("/crm/listClientfollow", """{"total":0,"rows":[]}""")
        open("3 跟进事件管理")
        tap(R.id.title_func)
        tap(R.id.follow_btn_submit)
        // Client or supplier is the first field checked on submit.
        assertEquals("请选择客户或供应商", toast())
        pickClient(R.id.select_client)
        pickContact(R.id.select_people)
        // The contact picker queries by the picked client's id, 11.
        assertEquals(11, sent("/crm/listClientPerson", "queryParam")["clientId"])
        server.reply("/crm/listClientAttribute", """{"rows":[{"id":31,"infoName":"紧急"}]}""")
        sends("/crm/listClientAttribute") { tap(R.id.select_level) }
        pick(0)
        server.reply("/crm/listClientAttribute", """{"rows":[{"id":41,"infoName":"电话"}]}""")
        // The type picker asks for attributes with infoTypeId 9; the level picker uses its own
        // query.
        assertEquals(9, JSONObject(sends("/crm/listClientAttribute") { tap(R.id.select_type) }.params["queryParam"]!!)["infoTypeId"])
        pick(0)
        tap(R.id.select_date)
        pickNow()
        type(R.id.follow_submit_content, "回访客户")
        pickStaff(R.id.select_upman)
        assertEquals("华为 刘经理 李四", listOf(R.id.select_client, R.id.select_people, R.id.select_upman).joinToString(" ") { shown(it) })
        server.reply("/crm/addClientfollow", "添加成功")
        tap(R.id.follow_btn_submit)
        val vo = sent("/crm/addClientfollow", "clientfollowVo")
        // Expects client 11, contact 21, follow type 41 and level 31 from the pickers, the typed
        // title, and adding person 7.
        assertEquals("11 21 41 31 回访客户 7", "${vo["clientId"]} ${vo["relationPersonId"]} ${vo["followTypeId"]} ${vo["specialTypeId"]} ${vo["title"]} ${vo["addPersonId"]}")
        // The picked staff member becomes a single person entry, with relationPersonId sent as the
        // string "9" and isCharger false.
        assertEquals("""[{"relationPersonName":"李四","relationPersonId":"9","isCharger":false}]""", server.last("/crm/addClientfollow").params["clientfollowPersonVos"])
        tapText("添加成功")
        tapText("确定")
        // Confirming the success dialog returns to the follow-event list fragment.
        assertEquals(OaFollowSubmitMainFragment::class.java, act.curFragment!!.javaClass)
    }

    @Test
    fun o33AllFollowEventsAdviceReply() {
        server.reply("/crm/listClientfollow", """{"total":1,"rows":[$others]}""")
        open("10 跟进事件")
        // The all-events screen does not filter by addPersonId.
        assertEquals("t1 false", "${sent("/crm/listClientfollow", "queryParam")["tenantId"]} ${sent("/crm/listClientfollow", "queryParam").has("addPersonId")}")
        server.reply("/crm/listFollowlist", """[{"id":3,"personName":"王五","description":"已联系","chargeId":7,"chargerAdivce":"","addTime":0,"urls":[]}]""")
        assertEquals("F6", JSONObject(sends("/crm/listFollowlist") { tapIn(0, R.id.content) }.params["clientfollowListVo"]!!)["followSn"])
        tapIn(0, R.id.follow_advice_reply)
        tapText("确定")
        // An empty advice is rejected; idle(300) runs before the second tap so it can reopen the
        // reply dialog.
        assertEquals("建议不能为空", toast())
        idle(300)
        tapIn(0, R.id.follow_advice_reply)
        all(popup()).filterIsInstance<EditText>().first().setText("尽快签约")
        server.reply("/crm/raiseAdvice", "回复成功")
        tapText("确定")
        // The reply is sent with the entry id 3 and the typed advice.
        assertEquals("""{"id":3,"chargerAdivce":"尽快签约"}""", request("/crm/raiseAdvice").params["clientfollowListVo"])
        assertEquals("回复成功", toast())
    }

    @Test
    fun o34ClientQuotesSearchDetailDelete() {
        server.reply("/crm/listClientprice", """{"total":1,"rows":[{"id":8,"clientName":"华为","clientPersonName":"刘经理","memo":"移动","amount":1200.5,"priceDate":0}]}""")
        open("20 客户报价")
        // The quote list asks for clients only: isClient true, isSupplier false.
        assertEquals("true false", sent("/crm/listClientprice", "queryParam").let { "${it["isClient"]} ${it["isSupplier"]}" })
        // The amount 1200.5 is shown with two decimals as 1200.50.
        assertEquals("华为 1200.50", row(0, R.id.client_price_name) + " " + row(0, R.id.client_price_amount))
        type(R.id.search_text, "华")
        assertEquals("华", JSONObject(sends("/crm/listClientprice") { enter(R.id.search_text) }.params["queryParam"]!!)["clientName"])
        server.reply("/crm/getClientpriceById", """{"crmClientpriceLists":[{"goodName":"路由器","goodTypeName":"网络","qty":2,"price":600.25,"amount":1200.5}]}""")
        // Opening a quote requests its detail by id 8 and tenant t1.
        assertEquals("""{"id":8,"tenantId":"t1"}""", sends("/crm/getClientpriceById") { tapIn(0, R.id.content) }.params["clientpriceVo"])
        // The first goods line is read from row 1 and shows quantity 2 and amount 1200.50.
        assertEquals("华为 移动 路由器 2 1200.50", listOf(shown(R.id.client_price_kehu), shown(R.id.client_price_memo), row(1, R.id.name), row(1, R.id.count), row(1, R.id.amount)).joinToString(" "))
        sends("/crm/listClientprice") { tap(R.id.title_back) }
        server.reply("/crm/removeClientprice", "删除成功")
        tapIn(0, R.id.del)
        assertEquals("""{"id":8,"doDelete":true}""", request("/crm/removeClientprice").params["clientpriceVo"])
        // After the delete, the adapter is expected to hold exactly one item, so the count minus 1
        // is 0.
        assertEquals("删除成功 0", toast() + " " + all(screen()).filterIsInstance<RecyclerView>().first().adapter!!.itemCount.minus(1))
    }

    @Test
    fun o35NewClientQuoteWithGoods() {
        server.reply("/crm/listClientprice", """{"total":0,"rows":[]}""")
        open("20 客户报价")
        tap(R.id.title_func)
        tap(R.id.follow_btn_submit)
        // The client is the first field checked on submit.
        assertEquals("请选择客户", toast())
        pickClient(R.id.client_price_kehu)
        // The client picker filters with isClient 1.
        assertEquals(1, sent("/crm/listClient", "queryParam")["isClient"])
        pickContact(R.id.client_price_person)
        server.reply("/crm/listClient", """{"total":1,"rows":[{"id":12,"clientName":"移动"}]}""")
        // The memo picker lists clients filtered by busiTypeName 最终业主.
        assertEquals("最终业主", JSONObject(sends("/crm/listClient") { tap(R.id.client_price_memo) }.params["queryParam"]!!)["busiTypeName"])
        clickRow(0)
        pickStaff(R.id.client_price_operate)
        server.reply("/eims/eimsGood_1", """{"total":1,"rows":[{"id":51,"goodName":"路由器","goodNum":"G1","goodTypeId":3,"goodTypeName":"网络"}]}""")
        sends("/eims/eimsGood_1") { tap(R.id.client_price_goods) }
        tapIn(0, R.id.add)
        tap(R.id.buyer_main_submit)
        // Submitting goods without a price is rejected until the popup receives 600.
        assertEquals("请填写全部报价", toast())
        tap(R.id.buyer_main_bottom)
        all(popup()).filterIsInstance<EditText>().first().setText("600")
        tap(R.id.buyer_main_submit)
        assertEquals("华为 刘经理 移动 李四 路由器", listOf(R.id.client_price_kehu, R.id.client_price_person, R.id.client_price_memo, R.id.client_price_operate, R.id.client_price_goods).joinToString(" ") { shown(it) })
        server.reply("/crm/addClientprice", "").reply("/crm/addEditPricelist", "报价成功")
        tap(R.id.follow_btn_submit)
        val vo = sent("/crm/addClientprice", "clientpriceVo")
        // Expects client 11, contact 21, operator 9, memo 移动 and total amount 600.0, which is
        // quantity 1 at price 600.
        assertEquals("11 21 9 移动 600.0", "${vo["clientId"]} ${vo["clientPersonId"]} ${vo["operatePersonId"]} ${vo["memo"]} ${vo.getDouble("amount")}")
        val goods = org.json.JSONArray(request("/crm/addEditPricelist").params["clientpriceListVo"]).getJSONObject(0)
        // The single goods line carries good id 51, its number G1, quantity 1 and amount 600.0.
        assertEquals("51 G1 1 600.0", "${goods["goodId"]} ${goods["goodNum"]} ${goods["qty"]} ${goods.getDouble("amount")}")
        tapText("报价成功")
    }

    @Test
    fun o36BrowseClientsByLevel() {
        server.reply("/crm/listClient", """{"total":1,"rows":[$client]}""")
        open("9 客户")
        // The client list asks for userId 7 and clients only.
        assertEquals("7 true", sent("/crm/listClient", "queryParam").let { "${it["userId"]} ${it["isClient"]}" })
        assertEquals("华为 刘经理 138", listOf(R.id.title, R.id.name, R.id.phone).joinToString(" ") { row(0, it) })
        server.reply("/crm/listClientAttribute", """{"rows":[{"id":55,"infoName":"VIP"}]}""")
        // The level picker asks for attributes with infoTypeId 5.
        assertEquals(5, JSONObject(sends("/crm/listClientAttribute") { tap(R.id.select_level) }.params["queryParam"]!!)["infoTypeId"])
        val q = JSONObject(sends("/crm/listClient") { pick(1) }.params["queryParam"]!!)
        // Index 1 selects the VIP row, id 55, and its name is sent and shown on the selector.
        assertEquals("55 VIP VIP", "${q["levelTypeId"]} ${q["levelTypeName"]} ${shown(R.id.select_level)}")
    }

    @Test
    fun o37ManageMyClientsDelete() {
        server.reply("/crm/listClient", """{"total":1,"rows":[$client]}""")
        open("22 客户管理")
        // The manage screen filters by addPersonId, expected as the string "7".
        assertEquals("7", sent("/crm/listClient", "queryParam")["addPersonId"])
        tapIn(0, R.id.del)
        server.reply("/crm/removeClients", "删除成功")
        tapText("确定")
        val sent = request("/crm/removeClients")
        // Delete sends doDelete in clientVo and the client ids as a separate array, here [11].
        assertEquals("""{"doDelete":true} [11]""", sent.params["clientVo"] + " " + sent.params["clientIds"])
        assertEquals("删除成功", toast())
    }

    @Test
    fun o38SuppliersByTypeAndDelete() {
        server.reply("/crm/listClient", """{"total":1,"rows":[$client]}""")
        open("21 供应商管理")
        assertEquals("true 7", sent("/crm/listClient", "queryParam").let { "${it["isSupplier"]} ${it["addPersonId"]}" })
        server.reply("/crm/listClientTypeNoTree", """[{"id":4,"typeName":"原材料"}]""")
        sends("/crm/listClientTypeNoTree") { tap(R.id.select_type) }
        // Index 1 of the supplier type picker selects type 4, which is sent as typeId.
        assertEquals(4, JSONObject(sends("/crm/listClient") { pick(1) }.params["queryParam"]!!)["typeId"])
        tapIn(0, R.id.del)
        server.reply("/crm/removeClients", "删除成功")
        tapText("确定")
        assertEquals("[11]", request("/crm/removeClients").params["clientIds"])
    }

    @Test
    fun o39ClientDetailAndSubScreens() {
        server.reply("/crm/listClient", """{"total":1,"rows":[$client]}""")
        open("9 客户")
        request("/crm/listClient")
        tapIn(0, R.id.content)
        // The address line joins province, city and address.
        assertEquals("客户详情 华为 广东 深圳 科技园 138", listOf(R.id.title_text, R.id.client_name, R.id.client_address, R.id.client_phone).joinToString(" ") { shown(it) })
        tap(R.id.client_more_person)
        assertEquals("客户资料 0755-1 a@b.c", listOf(R.id.title_text, R.id.client_tel, R.id.client_email).joinToString(" ") { shown(it) })
        tap(R.id.title_back)
        tap(R.id.client_more_bank)
        // invoice true is shown as 是.
        assertEquals("银行资料 是", shown(R.id.title_text) + " " + shown(R.id.client_invoice))
    }

    @Test
    fun o40AddClientChecksEachField() {
        server.reply("/crm/listClient", """{"total":0,"rows":[]}""")
        open("22 客户管理")
        tap(R.id.title_func)
        // Each call taps submit and returns the resulting toast, so each check reads the next
        // validation message.
        val submit = { tap(R.id.follow_btn_submit); toast() }
        assertEquals("请输入名称", submit())
        type(R.id.client_name, "腾讯")
        assertEquals("请选择类型", submit())
        server.reply("/crm/listClientType", """[{"id":2,"typeName":"互联网"}]""")
        sends("/crm/listClientType") { tap(R.id.client_type) }
        pick(0)
        listOf(R.id.client_address to "深圳", R.id.client_person to "马经理", R.id.client_tel to "139").forEach { (id, v) -> type(id, v) }
        // Name, type, address, contact and phone pass; the next check is that client or supplier
        // is ticked.
        assertEquals("请勾选供应商或者客户", submit())
        tap(R.id.checkbox_kehu)
        assertEquals("请选择客户类型", submit())
        server.reply("/crm/listClientAttribute", """{"rows":[{"id":81,"infoName":"最终业主"}]}""")
        sends("/crm/listClientAttribute") { tap(R.id.kehu_type) }
        pick(0)
        server.reply("/crm/addClient", "添加成功")
        tap(R.id.follow_btn_submit)
        val vo = sent("/crm/addClient", "clientVo")
        // Expects the typed name, type 2, client-only flags, business type 81 and adding person 7.
        assertEquals("腾讯 2 true false 81 7", "${vo["clientName"]} ${vo["typeId"]} ${vo["isClient"]} ${vo["isSupplier"]} ${vo["busiTypeId"]} ${vo["addPersonId"]}")
        // Address, contact and phone are sent as a single contact entry.
        assertEquals("""[{"person":"马经理","address":"深圳","phone":"139"}]""", server.last("/crm/addClient").params["crmClientPersonVos"])
        sends("/crm/listClient") { tapText("确定") }
        // Confirming the success dialog reloads the list and returns to the client manager
        // fragment.
        assertEquals(OaClientManagerFragment::class.java, act.curFragment!!.javaClass)
    }

    @Test
    fun clientPickerPagingKeepsEarlierPages() {
        server.reply("/crm/listClientfollow", """{"total":0,"rows":[]}""")
        open("3 跟进事件管理")
        tap(R.id.title_func)
        server.reply("/crm/listClient", """{"total":25,"rows":[{"id":11,"clientName":"华为"}]}""")
        sends("/crm/listClient") { tap(R.id.select_client) }
        server.reply("/crm/listClient", """{"total":25,"rows":[{"id":12,"clientName":"中兴"}]}""")
        // With total 25 and one row per reply, pulling up requests page 2.
        assertEquals(2, JSONObject(sends("/crm/listClient") { pullUp(R.id.pageLayout) }.params["paging"]!!)["pageIndex"])
        // The second page is appended after the first, so both clients are listed.
        assertEquals("华为 中兴", row(0, R.id.text) + " " + row(1, R.id.text))
        type(R.id.search_text, "中")
        val sent = sends("/crm/listClient") { enter(R.id.search_text) }
        assertEquals("中 1", "${JSONObject(sent.params["queryParam"]!!)["clientName"]} ${JSONObject(sent.params["paging"]!!)["pageIndex"]}")
        // A search restarts at page 1 and replaces the list, leaving only its one result.
        assertEquals("中兴 1", row(0, R.id.text) + " " + all(screen()).filterIsInstance<RecyclerView>().first().adapter!!.itemCount)
    }
}
