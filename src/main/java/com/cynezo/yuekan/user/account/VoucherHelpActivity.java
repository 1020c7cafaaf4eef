/*
 * Loads the voucher help page into the inherited web widget; initData just calls reload, which
 * builds the address and loads it.
 */
package com.cynezo.yuekan.user.account;

import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.common.BaseWebViewActivity;

public class VoucherHelpActivity extends BaseWebViewActivity {
	@Override
	protected void initData() {
		reload();
	}
	
	@Override
	protected void reload() {
		String url = "http://books.example"+Api.buildUrl("/sc/system/vouchers","");
		webWidget.loadUrl(url);
	}
}
