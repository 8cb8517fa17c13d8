/*
 * Shows a city picker filled from the cloud region list and reports the choice through EventBus.
 * onCreate wires the picker listener first, then requests region/regions. The reply's rows go to
 * setData, which flattens every letter group's regions into allCitys and binds them to the picker.
 * Picking a city posts its CityModel on the default EventBus and leaves; cancelling just leaves.
 */
package main.module

import android.os.Bundle

import base.base.BaseActivity
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XToast
import com.cretin.tools.cityselect.callback.OnCitySelectListener
import com.cretin.tools.cityselect.model.CityModel
import com.cretin.tools.cityselect.view.CitySelectView

import main.R

import org.greenrobot.eventbus.EventBus

/**
 * 城市筛选的
 */
class ModuleCityActivity : BaseActivity() {
    /**
     * Holds every region from all letter groups, in reply order.
     */
    val allCitys = ArrayList<CityModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module_city)
        statusBarWhite(true)
        initView()
        initData()
    }

    private fun initView() {
        (findViewById(R.id.city_view) as CitySelectView).setOnCitySelectListener(object : OnCitySelectListener {
            override fun onCitySelect(cityModel: CityModel) {
                EventBus.getDefault().post(cityModel)
                backTo()
            }

            override fun onSelectCancel() {
                backTo()
            }
        })
    }

    private fun initData() {
        Https.getInstance(mContext).executeCloud("region/regions", object : OnOkGo<Ason>() {
            override fun onSuccess(result: Ason) {
                val ason = result.getJsonArray<Ason>("rows")
                setData(ason)
            }

            override fun onError(error: String) {
                XToast.normal(error)
            }

        })
    }


    private fun setData(ason: AsonArray<Ason>) {
        for (ason1 in ason) {
            val letter = ason1.get("letter", "")
            for (ason2 in ason1.getJsonArray<Ason>("regions")) {
                val regionName = ason2.get("regionName", "")
                // The all-regions entry keeps its id, but its name is stored wrapped in '#'.
                // Entries with an empty or missing name are skipped, and a missing regionId
                // becomes 0.
                if (regionName == "全部") {
                    allCitys.add(CityModel("#全部#", ason2.get("regionId", 0)))
                } else if (regionName != "") {
                    allCitys.add(CityModel(ason2.get("regionName", ""), ason2.get("regionId", 0)))
                }
            }
        }
        var currentCity: CityModel? = null
        // When a non-empty value is stored under mLocation, it is shown as the current city with
        // id 0; otherwise null is passed.
        if (get("mLocation", "") as String != "") {
            currentCity = CityModel(get("mLocation", ""), 0)
        }
        (findViewById(R.id.city_view) as CitySelectView).bindData(allCitys, null, currentCity)
        (findViewById(R.id.city_view) as CitySelectView).setSearchTips("请输入城市名称或者拼音")
    }
}
