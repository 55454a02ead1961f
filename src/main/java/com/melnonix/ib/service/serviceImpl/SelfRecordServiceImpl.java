/*
 * Returns a miner's self-mining records for the current day and inserts new ones with a selective
 * insert, each call in a transaction. ProfitHistoryServiceImpl sums the transaction fees of the
 * rows this returns.
 */
package com.melnonix.ib.service.serviceImpl;

import com.melnonix.ib.dao.SelfRecordDao;
import com.melnonix.ib.model.SelfRecord;
import com.melnonix.ib.service.SelfRecordService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SelfRecordServiceImpl implements SelfRecordService {

	private static final Logger log = LoggerFactory.getLogger(SelfRecordServiceImpl.class);

	@Autowired
	private SelfRecordDao selfRecordDao;

	@Override
	public List<SelfRecord> listTodayData(String miner) {
		// The current-day filter lives in the DAO query, and the list is returned unchanged.
		return selfRecordDao.listTodayData(miner);
	}

	@Override
	public void insert(SelfRecord selfRecord) {
		// Only non-null fields of the record are inserted.
		selfRecordDao.insertSelective(selfRecord);
	}

}
