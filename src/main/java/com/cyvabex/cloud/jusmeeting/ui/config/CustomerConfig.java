/*
 * Maps the selected customer id to the meeting activity layout and member layout through two
 * static tables filled once at class load. init sets the shared id that both getters read, so init
 * must run before the first lookup for any non-default customer.
 */
package com.cyvabex.cloud.jusmeeting.ui.config;

import com.welvonor.funclassroom.R;

import java.util.HashMap;

/**
 * 响应客户要求修改ui
 */
public class CustomerConfig implements ICustomer {

    private static final HashMap<Integer, Integer> layoutId = new HashMap<>();
    private static final HashMap<Integer, Integer> memberId = new HashMap<>();
    private static int customer = DEFAULT_JUPHOON;

    static {
        layoutId.put(DEFAULT_JUPHOON, R.layout.activity_meeing);
        layoutId.put(ZHENG_QI, R.layout.activity_meeing_zhengqi);
        layoutId.put(QU_KE_TANG, R.layout.activity_meeing_quketang);

        memberId.put(DEFAULT_JUPHOON, R.layout.meeting_member1);
        memberId.put(ZHENG_QI, R.layout.meeting_member_zhengqi);
        memberId.put(QU_KE_TANG, R.layout.meeting_member_quketang);
    }

    public static int getActivityLayoutId() {
        // Unboxing throws NullPointerException when the current id has no entry, for example after
        // init(3).
        return layoutId.get(customer);
    }

    public static int getMemberLayoutId() {
        return memberId.get(customer);
    }

    public static int getCurrentCustomer() {
        return customer;
    }

    public static void init(int customer) {
        CustomerConfig.customer = customer;
    }

}
