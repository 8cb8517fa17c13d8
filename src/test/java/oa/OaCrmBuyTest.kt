/*
 * Covers the OA app's purchasing, stock, funds and freight jobs, reached through the CrmSteps
 * helpers: open() signs in and taps a menu entry, tap and sends drive the screen, and row/rowText
 * read list rows. Each test gives the server a reply for an endpoint before the action that calls
 * it. It then checks the JSON the app sent, the rows and labels it shows, and the toast or dialog
 * that follows. Several tests also check how the app reacts to error codes and empty replies.
 */
package oa

import android.view.View
import base.utils.PageRefreshLayout
import oa.fragment.buyer.OaBuyerAddFragment
import oa.fragment.buyer.OaBuyerListFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** Purchasing, stock, funds and freight (O41-O47). */
class OaCrmBuyTest : CrmSteps() {
    /**
     * Joins the texts of several views in row pos with single spaces, so one assertion checks a
     * whole row.
     */
    private fun rowText(vararg ids: Int, pos: Int = 0) = ids.joinToString(" ") { row(pos, it) }

    @Test
    fun o41PurchaseRequestsDetailAndDelete() {
        // The list reply is set before open(), because opening the menu loads the first page
        // straight away.
        server.reply("/eims/eimsOfferApply_1", """{"total":1,"rows":[{"id":61,"applySn":"A61","applyPersonName":"张三","applyDeptName":"销售部","amount":99.5,"isCheck":0,"applyDate":0}]}""")
        open("5 申请采购")
        // The query carries the signed-in user's department, member id and name from open(), plus
        // tenant id t1.
        assertEquals("销售部 7 张三 t1", sent("/eims/eimsOfferApply_1", "queryParam").let { "${it["applyDeptName"]} ${it["applyPersonId"]} ${it["applyPersonName"]} ${it["tenantId"]}" })
        // An amount of 99.5 is shown with two decimals, and isCheck 0 reads 审核中.
        assertEquals("编号：A61 99.50 审核中", rowText(R.id.buyer_id, R.id.buyer_amount, R.id.buyer_status))
        server.reply("/eims/eimsOfferApply_6", """{"list":[{"good":{"goodName":"路由器","offerPrice":50.5},"applyList":{"goodId":51,"applyQty":2}}]}""")
        // Tapping the row's content requests its detail by applySn.
        assertEquals("A61", sends("/eims/eimsOfferApply_6") { tapIn(0, R.id.content) }.params["applySn"])
        // The detail row at position 1 shows good id 51 and 2 × 50.5 = 101.00 as its amount.
        assertEquals("A61 51 路由器 2 101.00", shown(R.id.buyer_sn) + " " + rowText(R.id.name, R.id.type, R.id.count, R.id.amount, pos = 1))
        // Going back reloads the list, so row 0 is there again for the delete.
        sends("/eims/eimsOfferApply_1") { tap(R.id.title_back) }
        tapIn(0, R.id.del)
        server.reply("/eims/eimsOfferApply_4", "删除成功")
        tapText("确定")
        // The delete sends the row's id inside a JSON array.
        assertEquals("[61]", request("/eims/eimsOfferApply_4").params["ids"])
        assertEquals("删除成功", toast())
    }

    @Test
    fun o42NewPurchaseRequestStartsApproval() {
        server.reply("/eims/eimsOfferApply_1", """{"total":0,"rows":[]}""")
        open("5 申请采购")
        // With no rows, the refresh layout's empty note must be visible before the test goes on.
        waitFor("the empty note") { screen().findViewById<PageRefreshLayout>(R.id.pageLayout).textEmpty.visibility == View.VISIBLE }
        server.reply("/eims/eimsGood_1", """{"total":1,"rows":[{"id":51,"goodName":"路由器","offerPrice":50.5}]}""")
        sends("/eims/eimsGood_1") { tap(R.id.title_func) }
        tap(R.id.buyer_main_submit)
        // Submitting with no goods chosen is refused.
        assertEquals("请至少采购一样商品", toast())
        tapIn(0, R.id.add)
        tapIn(0, R.id.count)
        // The quantity is set through the dialog's edit field; 2 × 50.5 gives the 101.0 total
        // checked next.
        dialog().findViewById<android.widget.EditText>(R.id.editText).setText("2")
        tapText("确定")
        assertEquals("种类：1 数量：2 总金额：101.0", listOf(R.id.buyer_main_type_count, R.id.buyer_main_num_count, R.id.buyer_main_amount).joinToString(" ") { shown(it) })
        server.reply("/act/getDeploymentByName", """{"id":"D1","actDeployParams":[{"paramName":"amount"},{"paramName":"applyPersonName"}]}""").reply("/eims/eimsOfferApply_2", "")
        tap(R.id.buyer_main_submit)
        // The approval process is looked up by the name 采购申请 in tenant t1 before the apply is
        // saved.
        assertEquals("""{"tenantId":"t1","name":"采购申请"}""", request("/act/getDeploymentByName").params["deployParamVo"])
        val apply = sent("/eims/eimsOfferApply_2", "offerApply")
        // The apply lists each good with its quantity, plus department 销售部 (id 3) and person 7
        // from open().
        assertEquals("""[{"goodId":51,"applyQty":2}] 销售部 3 7""", apply.getJSONArray("list").toString() + apply.getJSONObject("offerApply").let { " ${it["applyDeptName"]} ${it["applyDeptId"]} ${it["applyPersonId"]}" })
        val start = sent("/eims/eimsOfferApply_2", "actStart")
        val params = (0 until start.getJSONArray("paramList").length()).map { start.getJSONArray("paramList").getJSONObject(it) }.associate { it["paramName"] to it["paramValue"] }
        // Each parameter named in the deployment reply gets a value: amount as 101.00 and
        // applyPersonName as the applicant. Sorting the map makes the printed order fixed.
        assertEquals("D1 7 {amount=101.00, applyPersonName=张三}", "${start["deployId"]} ${start["userId"]} ${params.toSortedMap(compareBy { it.toString() })}")
        sends("/eims/eimsOfferApply_1") { tapText("确定") }
        // Confirming the success dialog reloads the list and returns to the list fragment.
        assertEquals(OaBuyerListFragment::class.java, act.curFragment!!.javaClass)
    }

    @Test
    fun o43PurchaseRecordsDetail() {
        // A total of 30 means more pages exist, so pulling up asks for another page.
        server.reply("/eims/eimsOffer_1", """{"total":30,"rows":[{"offerSn":"O1","offerPersonName":"李四","clientName":"华为","offerDate":0,"amount":300,"isCheck":1}]}""")
        open("19 采购记录")
        request("/eims/eimsOffer_1")
        assertEquals("编号：O1 李四 华为 300.00 审核通过", rowText(R.id.buyer_id, R.id.buyer_name, R.id.buyer_part, R.id.buyer_amount, R.id.buyer_status))
        server.replyError("/eims/eimsOffer_1", 500, "服务器忙")
        val page = { JSONObject(sends("/eims/eimsOffer_1") { pullUp(R.id.pageLayout) }.params["paging"]!!)["pageIndex"] }
        // The failed page 2 is not counted as loaded, so after a pause the next pull asks for page
        // 2 again.
        assertEquals(2, page())
        idle(800)
        server.reply("/eims/eimsOffer_1", """{"total":30,"rows":[]}""")
        assertEquals(2, page())
        server.reply("/eims/eimsOffer_6", """{"list":[{"good":{"goodName":"网线","offerPrice":3},"list":{"goodId":52,"qty":100,"amount":300}}]}""")
        assertEquals("O1", sends("/eims/eimsOffer_6") { tapIn(0, R.id.content) }.params["offerSn"])
        // A price of 3 shows as 3.0 and an amount of 300 as 300.00.
        assertEquals("52 网线 100 3.0 300.00", rowText(R.id.name, R.id.type, R.id.count, R.id.price, R.id.amount, pos = 1))
    }

    @Test
    fun o44SalesRecordsDetail() {
        server.reply("/eims/eimsSale_1", """{"total":1,"rows":[{"saleSn":"S1","sendPersonName":"王五","clientName":"移动","sendDate":0,"amount":80,"isCheck":2}]}""")
        open("23 销售记录")
        request("/eims/eimsSale_1")
        // isCheck 2 reads 审核拒绝, and no amount view is read on this list.
        assertEquals("编号：S1 王五 移动 审核拒绝", rowText(R.id.buyer_id, R.id.buyer_name, R.id.buyer_part, R.id.buyer_status))
        server.reply("/eims/eimsSale_6", """{"list":[{"good":{"goodName":"光猫"},"list":{"goodId":53,"qty":4,"price":20,"amount":80}}]}""")
        // The sales detail sends its key inside the JSON form field params, unlike the purchase
        // detail.
        assertEquals("""{"saleSn":"S1"}""", sends("/eims/eimsSale_6") { tapIn(0, R.id.content) }.params["params"])
        assertEquals("53 光猫 4 20.0 80.00", rowText(R.id.name, R.id.type, R.id.count, R.id.price, R.id.amount, pos = 1))
    }

    @Test
    fun o45StockByGoodsType() {
        server.reply("/eims/eimsGood_1", """{"total":1,"rows":[{"goodName":"路由器","goodNum":"G1","goodTypeName":"网络","minQty":2,"clientName":"华为","qty":5}]}""")
        open("24 库存查询")
        request("/eims/eimsGood_1")
        assertEquals("路由器 G1 网络 2 总数量：5", rowText(R.id.buyer_id, R.id.buyer_name, R.id.buyer_part, R.id.buyer_amount, R.id.buyer_status))
        server.reply("/eims/eimsGood_6", """[{"goodTypeName":"网络","id":3}]""")
        // Opening the type picker sends the tenant id; picking the first type (id 3) reloads the
        // stock list filtered by goodTypeId.
        assertEquals("t1", sends("/eims/eimsGood_6") { tap(R.id.select_type) }.params["tenantId"])
        assertEquals(3, JSONObject(sends("/eims/eimsGood_1") { pick(0) }.params["queryParam"]!!)["goodTypeId"])
    }

    @Test
    fun o46FundIncomeAndExpense() {
        server.reply("/fin/finFundIn_1", """{"total":1,"rows":[{"fundInSn":"I1","inPersonName":"张三","costTypeName":"货款","inAmount":500,"inTime":0,"isCheck":2}]}""")
        // Two menu entries are set up so the test can return home and open the second one.
        open("25 资金收入单", "26 资金支出单")
        // The income list is sorted by in_time first.
        assertEquals("in_time", org.json.JSONArray(request("/fin/finFundIn_1").params["sort"]).getJSONObject(0)["sortField"])
        assertEquals("编号：I1 张三 货款 500.00 审核拒绝", rowText(R.id.buyer_id, R.id.buyer_name, R.id.buyer_amount, R.id.buyer_part, R.id.buyer_status))
        // Going back returns to the OA home, which reloads its menu data.
        sends("/zxs/getData/OaManager") { tap(R.id.title_back) }
        server.reply("/fin/finFundOut_1", """{"total":1,"rows":[{"fundOutSn":"P1","outPersonName":"李四","costTypeName":"运费","outAmount":80,"outTime":0,"isCheck":1}]}""")
        sends("/fin/finFundOut_1") { menu("资金支出单") }
        assertEquals("编号：P1 李四 运费 80.00 审核通过", rowText(R.id.buyer_id, R.id.buyer_name, R.id.buyer_amount, R.id.buyer_part, R.id.buyer_status))
    }

    @Test
    fun o47FreightRegistration() {
        open("7 登记运费")
        // Each call returns the toast the submit raised, so the checks below follow the form's
        // order: order number, supplier, courier, payment, content.
        val submit = { tap(R.id.freight_btn_submit); toast() }
        assertEquals("请输入订单号", submit())
        type(R.id.freight_submit_id, "SF100")
        assertEquals("请选择供应商", submit())
        pickClient(R.id.select_client)
        assertEquals("请选择快递公司", submit())
        server.reply("/fin/finParamInfo_1", """{"rows":[{"id":71,"infoName":"顺丰"}]}""")
        assertEquals("快递公司", JSONObject(sends("/fin/finParamInfo_1") { tap(R.id.select_company) }.params["queryParam"]!!)["infoTypeName"])
        pick(0)
        assertEquals("请选择付款方式", submit())
        server.reply("/fin/finParamInfo_14", """[{"id":72,"infoName":"到付"}]""")
        // The payment-type query carries infoTypeId 5.
        assertEquals(5, JSONObject(sends("/fin/finParamInfo_14") { tap(R.id.select_pay) }.params["finParam"]!!)["infoTypeId"])
        pick(0)
        // The cost is typed without a check of its own ahead of the content check.
        type(R.id.freight_submit_cost, "12")
        assertEquals("请输入寄送内容", submit())
        type(R.id.freight_submit_content, "合同")
        server.reply("/fin/finExpress_2", "")
        tap(R.id.freight_btn_submit)
        val fe = sent("/fin/finExpress_2", "fe")
        // Every field sent must match what was picked: order SF100, courier 顺丰, client 11 华为,
        // payment 72 到付, cost 12, content 合同, and adder 7.
        assertEquals("SF100 顺丰 11 华为 72 到付 12 合同 7", listOf("expBillNum", "expCmpName", "clientId", "clientName", "payTypeId", "payTypeName", "expAmount", "expContent", "addPersonId").joinToString(" ") { "${fe[it]}" })
        assertEquals("登记成功", all(dialog().window!!.decorView).filterIsInstance<android.widget.TextView>()[0].text)
        sends("/zxs/getData/OaManager") { tapText("确定") }
    }

    @Test
    fun purchaseApprovalStartRulesAndErrors() {
        server.reply("/eims/eimsOfferApply_1", """{"total":0,"rows":[]}""")
        open("5 申请采购")
        server.reply("/eims/eimsGood_1", """{"total":1,"rows":[{"id":51,"goodName":"路由器","offerPrice":50.5}]}""")
        sends("/eims/eimsGood_1") { tap(R.id.title_func) }
        tapIn(0, R.id.add)
        // An empty reply to the process lookup stops the submit with a not-found toast.
        server.reply("/act/getDeploymentByName", "")
        sends("/act/getDeploymentByName") { tap(R.id.buyer_main_submit) }
        assertEquals("未找到名称为【采购申请】的流程", toast())
        // The process now exists but saving fails with 500. The server's message is shown as a
        // toast and the add page stays on top.
        server.reply("/act/getDeploymentByName", """{"id":"D1","actDeployParams":[]}""").replyError("/eims/eimsOfferApply_2", 500, "库存不足")
        sends("/eims/eimsOfferApply_2") { tap(R.id.buyer_main_submit) }
        assertEquals("库存不足", toast())
        assertEquals(OaBuyerAddFragment::class.java, act.curFragment!!.javaClass)
        // A 302 reply while searching goods is reported as an expired login.
        server.replyError("/eims/eimsGood_1", 302, "")
        sends("/eims/eimsGood_1") { enter(R.id.search_text) }
        assertEquals("登录失效，请重新登录", toast())
    }
}
