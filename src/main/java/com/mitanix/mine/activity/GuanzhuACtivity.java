package com.mitanix.mine.activity;

/**
 * 我的关注：FourthFragment 的关注一栏打开它，列表与 MyAttentionActivity 相同。
 */
public class GuanzhuACtivity extends MyAttentionActivity {
}
