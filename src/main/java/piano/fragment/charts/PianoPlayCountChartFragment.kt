/*
 * Sets the play-count chart layout in onCreate; initView and initData run no code.
 */
package piano.fragment.charts

import android.os.Bundle

import base.base.BaseFragment

import piano.R

class PianoPlayCountChartFragment : BaseFragment() {
    protected override fun initView() {

    }

    protected override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_chart_play_count)
    }
}
