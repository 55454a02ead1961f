/*
 * Returns the close records a DAO query yields for one miner address on the current day, with no
 * filtering or null handling here. The list goes back to the caller as is, and the class-level
 * annotation runs each call in a transaction.
 */
package com.melnonix.ib.service.serviceImpl;

import com.melnonix.ib.dao.CloseRecordDao;
import com.melnonix.ib.model.CloseRecord;
import com.melnonix.ib.service.CloseRecordService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CloseRecordServiceImpl implements CloseRecordService {

	private static final Logger log = LoggerFactory.getLogger(CloseRecordServiceImpl.class);

	@Autowired
	private CloseRecordDao closeRecordDao;

	@Override
	public List<CloseRecord> listTodayData(String miner) {

		return closeRecordDao.listTodayData(miner);
	}

}
