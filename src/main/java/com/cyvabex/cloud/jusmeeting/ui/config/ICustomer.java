/*
 * These are the customer ids used as keys in CustomerConfig's layout tables.
 */
package com.cyvabex.cloud.jusmeeting.ui.config;

public interface ICustomer {
    int DEFAULT_JUPHOON = 0;
    int ZHENG_QI = 1;
    int QU_KE_TANG = 2;
}
