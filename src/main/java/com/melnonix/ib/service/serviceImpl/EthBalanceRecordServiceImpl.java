/*
 * Stores one ETH balance record per call by passing it to the DAO. Because of the class-level
 * annotation, each insert runs in a transaction when it is called through the Spring proxy.
 */
package com.melnonix.ib.service.serviceImpl;

import com.melnonix.ib.dao.EthBalanceRecordDao;
import com.melnonix.ib.model.EthBalanceRecord;
import com.melnonix.ib.service.EthBalanceRecordService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class EthBalanceRecordServiceImpl implements EthBalanceRecordService{

	private static final Logger log = LoggerFactory.getLogger(EthBalanceRecordServiceImpl.class);

	@Autowired
	private EthBalanceRecordDao balanceRecordDao;

	@Override
	public void insert(EthBalanceRecord ethBalanceRecord) {

		// Only the record's non-null fields are inserted; any column left null falls back to its
		// database default.
		balanceRecordDao.insertSelective(ethBalanceRecord);
	}

}
