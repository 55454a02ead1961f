/*
 * Declares a single operation for storing one ETH balance record.
 */
package com.melnonix.ib.service;

import com.melnonix.ib.model.EthBalanceRecord;

/**
 * @Description: eth价格波动统计
 */
public interface EthBalanceRecordService {
    void insert(EthBalanceRecord balanceRecord);
}
