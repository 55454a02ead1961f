/*
 * Declares listing a miner's records for today and inserting one self record.
 */
package com.melnonix.ib.service;

import com.melnonix.ib.model.SelfRecord;

import java.util.List;

/**
 * 自己和自己成交的记录
 */
public interface SelfRecordService {
    List<SelfRecord> listTodayData(String miner);

    void insert(SelfRecord selfRecord);
}
