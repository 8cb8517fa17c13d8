/*
 * Gson type token that reads JSON into List<OADailyDisplayListTomorrowPlan>, keeping generics.
 */
package oa.fragment.daily

import com.google.gson.reflect.TypeToken

import oa.bean.OADailyDisplayListTomorrowPlan

class OaDailyAddMainFragmentInitDataClosure3 : TypeToken<List<OADailyDisplayListTomorrowPlan>>()
