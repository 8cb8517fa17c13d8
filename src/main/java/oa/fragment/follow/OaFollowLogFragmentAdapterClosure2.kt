/*
 * Builds, when invoked, a FollowLogAdapter over the fragment's datas using the follow-log row
 * layout.
 */
package oa.fragment.follow

import oa.R

internal class OaFollowLogFragmentAdapterClosure2(
    val fragment: OaFollowLogFragment
) : () -> FollowLogAdapter {
    override fun invoke() = FollowLogAdapter(
        R.layout.layout_oa_follow_log,
        fragment.datas
    )
}
