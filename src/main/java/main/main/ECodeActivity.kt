package main.main

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseActivity

import main.R

/**
 * 电子码（首页 main_top_ecode，先取得相机和存储权限）
 */
class ECodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ecode)
        statusBarWhite(true)
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        findViewById<TextView>(R.id.title_text).text = "电子码"
    }
}
