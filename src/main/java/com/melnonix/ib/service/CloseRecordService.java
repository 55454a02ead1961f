package com.melnonix.ib.service;

import com.melnonix.ib.model.CloseRecord;

import java.util.List;

/**
 * @Description: 自己和合约成交的记录
 */
public interface CloseRecordService {

    /**
     * 查询当前日期自己和合约成交和的总数
     * @param miner
     * @return
     */
    List<CloseRecord> listTodayData(String miner);
}
