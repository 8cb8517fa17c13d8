/*
 * Builds, when invoked, an ImageAdapter over the fragment's imageDatas, passing the fragment so
 * delete clicks reach imageRemove.
 */
package oa.fragment.follow

import oa.R

internal class OaFollowLogFragmentImageAdapterClosure2(
    val fragment: OaFollowLogFragment
) : () -> ImageAdapter {
    override fun invoke() = ImageAdapter(
        fragment,
        R.layout.layout_item_image,
        fragment.imageDatas
    )
}
