/*
 * Saves and updates ransom records by delegating to the DAO's selective insert and update. Each
 * call runs in a transaction from the class-level annotation.
 */
package com.melnonix.ib.service.serviceImpl;

import com.melnonix.ib.dao.RansomRecordDao;
import com.melnonix.ib.model.RansomRecord;
import com.melnonix.ib.service.RansomRecordService;
import com.melnonix.ib.state.Erc20State;
import com.melnonix.ib.utils.EthClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class RansomRecordServiceImpl implements RansomRecordService {

	private static final Logger log = LoggerFactory.getLogger(RansomRecordServiceImpl.class);

	@Autowired
	private EthClient ethClient;

	@Autowired
	private Erc20State erc20State;

	@Autowired
	private RansomRecordDao ransomRecordDao;

	@Override
	public void update(RansomRecord ransomRecord) {

		// Only non-null fields are written, and the record's primary key picks the row to change,
		// so other columns keep their stored values.
		ransomRecordDao.updateByPrimaryKeySelective(ransomRecord);
	}

	@Override
	public void insert(RansomRecord ransomRecord) {

		// The selective insert skips null fields, letting those columns take their database
		// defaults.
		ransomRecordDao.insertSelective(ransomRecord);
	}

}
