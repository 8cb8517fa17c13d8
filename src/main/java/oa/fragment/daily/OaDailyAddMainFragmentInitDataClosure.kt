/*
 * Gson type token that reads JSON into List<OADailyDisplayListTodayEvent>, keeping generics.
 */
package oa.fragment.daily

import com.google.gson.reflect.TypeToken

import oa.bean.OADailyDisplayListTodayEvent

class OaDailyAddMainFragmentInitDataClosure : TypeToken<List<OADailyDisplayListTodayEvent>>()
