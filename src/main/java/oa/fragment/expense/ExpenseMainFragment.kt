/*
 * Expense reimbursement screen that so far only wires its title bar: the back button calls backTo
 * and the title text is set, while initData loads nothing.
 */
package oa.fragment.expense

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment

import oa.R

/**
 * 费用报销
 */
class ExpenseMainFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_expense_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        val titleText = requireView().findViewById<TextView>(R.id.title_text)
        titleText.text = "费用报销"
    }

    override fun initData() {

    }
}
