/*
 * Declares lookup by transaction hash, update and insert for manual take records.
 */
package com.melnonix.ib.service;

import com.melnonix.ib.model.ManualTakeRecord;

/**
 * @Description: manual take service
 */
public interface ManualTakeRecordService {


    ManualTakeRecord getOneByTxHash(String txHash);

    void update(ManualTakeRecord manualTakeRecord);


    void insert(ManualTakeRecord manualTakeRecord);
}
