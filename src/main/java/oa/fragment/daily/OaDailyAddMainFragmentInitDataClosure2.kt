/*
 * Gson type token that reads JSON into List<OADailyDisplayListTodayProblem>, keeping generics.
 */
package oa.fragment.daily

import com.google.gson.reflect.TypeToken

import oa.bean.OADailyDisplayListTodayProblem

class OaDailyAddMainFragmentInitDataClosure2 : TypeToken<List<OADailyDisplayListTodayProblem>>()
