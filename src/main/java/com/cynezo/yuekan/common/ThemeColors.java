package com.cynezo.yuekan.common;

/**
 * Colours, labels and format strings shared by the screens; most classes implement it to read
 * them unqualified.
 */
public interface ThemeColors {

    // Colours (ARGB)
    int themeColor = 0xffff6a3d;
    int mainColor = themeColor;
    int colorAccent = themeColor;
    int colorMuted = 0xff999999;
    int colorWarning = 0xffe53935;
    int LINK_COLOR = 0xff3f7fd6;
    int normalColor = 0xff666666;
    int selectedColor = themeColor;
    int topRankColor = themeColor;
    int normalRankColor = 0xff999999;
    int NORMAL_TEXT_COLOR = 0xff333333;
    int SELECTED_TEXT_COLOR = themeColor;
    int monthVipTextColor = 0xffd4a54a;
    int signTextColor = 0xff3cb371;
    int rightTextColor = themeColor;
    int CATALOG_CURRENT_COLOR = themeColor;
    int CATALOG_CACHED_COLOR = 0xff333333;
    int CATALOG_UNCACHED_COLOR = 0xff999999;

    // Share platform keys: plain placeholders for the Sina share.
    String SINA_APP_KEY = "sina-app-key";
    String SINA_APP_SECRET = "sina-app-secret";

    // Labels and format strings
    String titleText = "排行榜";
    String title = "设置";
    String rightText = "提交";
    String rightButtonText = "跳过";
    String rechargeLabel = "充值";
    String READ_PROGRESS_FORMAT = "上次读到《%s》第%d章";
    String defaultName = "点击登录";
    String uidFormat = "ID：%d";
    String accountFormat = "%d阅币  %d阅点";
    String accountButtonText = "充值";
    String monthVipOpenText = "开通";
    String monthVipRenewText = "续费";
    String monthVipExpireFormat = "%s到期";
    String signFormat = "已连续签到%d天";
    String signButtonText = "签到";
    String signedButtonText = "已签到";
    /** checked count, then total */
    String deleteCountFormat = "删除(%d/%d)";
    String gridModeText = "封面模式";
    String listModeText = "列表模式";
}
