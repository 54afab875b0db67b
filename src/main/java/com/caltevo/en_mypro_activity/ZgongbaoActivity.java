/*
 * Reuses the parent list screen with its own title, its own list request address, and nianbao set
 * to false.
 */
package com.caltevo.en_mypro_activity;

/**
 * 信息公开公报：与年报同一界面，只换标题、请求地址，详情按普通文档打开。
 */
public class ZgongbaoActivity extends ZnianbaoActivity {

	@Override
	public void setView() {
		topTitle = "信息公开公报";
		listUrl = "http://203.0.113.10:8081/hbbapp/paper/queryGongBao.do";
		nianbao = false;
		super.setView();
	}
}
