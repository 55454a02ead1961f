/*
 * Declares a single operation for storing one ERC20 balance record.
 */
package com.melnonix.ib.service;

import com.melnonix.ib.model.Erc20BalanceRecord;

/**
 * @Description:  erc20 币余额记录
 */
public interface Erc20BalanceRecordService {


    void insert(Erc20BalanceRecord record);
}
