/*
 * Declares insert and update operations for ransom records.
 */
package com.melnonix.ib.service;

import com.melnonix.ib.model.RansomRecord;

/**
 * @Description: 赎回记录 service
 */
public interface RansomRecordService {

    void update(RansomRecord ransomRecord);

    void insert(RansomRecord ransomRecord);



}
