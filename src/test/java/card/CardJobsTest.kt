package card

import base.BaseConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import support.AppTest

class CardJobsTest : AppTest() {

    @Test
    fun c0HomeShowsBalanceAndCardState() {
        BaseConfig.init(RuntimeEnvironment.getApplication())
        signIn()
        server.reply("/zxs/getdata/10006", """{"cardBalance":12.5,"cardState":1,"empName":"张三","cardId":"C100","notices":[],"imgAddress":""}""")
        val activity = start(CardMainActivity::class.java)
        val sent = request("/zxs/getdata/10006")
        assertEquals("tenant-token", sent.headers["Authorization"])
        assertEquals("卡状态：已启用", activity.text(R.id.card_state))
        assertEquals("卡号：C100", activity.text(R.id.card_ID))
        assertEquals("申请挂失", activity.text(R.id.loss_text))
    }
}
