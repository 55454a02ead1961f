/*
 * Declares turning web3j transactions into taken records, paged listing of display rows filtered
 * by ransom state, saving a wallet's balance, and updating a record with an int result.
 */
package com.melnonix.ib.service;

import com.github.pagehelper.PageInfo;
import com.melnonix.ib.model.TakenRecord;
import com.melnonix.ib.model.Wallet;
import com.melnonix.ib.model.vo.TakenRecordVO;

import org.web3j.protocol.core.methods.response.Transaction;

/**
 * @Description: 吃卖单记录service
 */
public interface TakenRecordService {


    void dealTakenRecord(Transaction transaction);

    PageInfo<TakenRecordVO> listTakenRecord(int pageNum, int pageSize, byte ransomState);

    void saveBalance(Wallet wallet);

    int update(TakenRecord takenRecord);
}
