package com.melnonix.ib.dao;

import com.melnonix.ib.model.PendingTransaction;
import com.melnonix.ib.model.PendingTransactionExample;

import java.util.List;

/**
 * Mapper for PendingTransaction rows, bound to mapped statements by method name.
 */
public interface PendingTransactionDao {
    int insertSelective(PendingTransaction record);

    List<PendingTransaction> selectByExample(PendingTransactionExample example);
}
