package oa.fragment.follow

import oa.R

internal class OaFollowLogFragmentAdapterClosure2(
    val fragment: OaFollowLogFragment
) : () -> FollowLogAdapter {
    override fun invoke() = FollowLogAdapter(
        R.layout_2.layout_oa_follow_log,
        fragment.datas
    )
}
