/*
 * Handles manual-take records: it looks one up by quote transaction hash, and it updates or
 * inserts records through the DAO's selective methods, each call wrapped in a transaction.
 */
package com.melnonix.ib.service.serviceImpl;

import com.melnonix.ib.dao.ManualTakeRecordDao;
import com.melnonix.ib.model.ManualTakeRecord;
import com.melnonix.ib.model.ManualTakeRecordExample;
import com.melnonix.ib.service.ManualTakeRecordService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ManualRecordServiceImpl implements ManualTakeRecordService {

	@Autowired
	private ManualTakeRecordDao manualTakeRecordDao;

	@Override
	public ManualTakeRecord getOneByTxHash(String txHash) {

		ManualTakeRecordExample example = new ManualTakeRecordExample();
		// The filter is on the quote transaction hash only, and no order is set, so if several
		// rows match, the database decides which one comes back.
		example.or().andQuoteTxHashEqualTo(txHash);
		example.setLimit(1);
		List<ManualTakeRecord> recordList = manualTakeRecordDao.selectByExample(example);
		if (!recordList.isEmpty()) {
			return recordList.get(0);
		}
		// A null result means no match, and callers must check for it before use.
		return null;
	}

	@Override
	public void update(ManualTakeRecord manualTakeRecord) {
		// Only non-null fields of the argument are written, and its primary key must be set to
		// pick the row.
		manualTakeRecordDao.updateByPrimaryKeySelective(manualTakeRecord);
	}

	@Override
	public void insert(ManualTakeRecord manualTakeRecord) {
		manualTakeRecordDao.insertSelective(manualTakeRecord);
	}

}
