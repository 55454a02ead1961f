/*
 * Stores one ERC-20 balance record per call by handing it to the DAO. The class-level transaction
 * annotation wraps each insert in a transaction when the method is called through the Spring
 * proxy.
 */
package com.melnonix.ib.service.serviceImpl;

import com.melnonix.ib.dao.Erc20BalanceRecordDao;
import com.melnonix.ib.model.Erc20BalanceRecord;
import com.melnonix.ib.service.Erc20BalanceRecordService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class Erc20BalanceRecordServiceImpl implements Erc20BalanceRecordService{

	private static final Logger log = LoggerFactory.getLogger(Erc20BalanceRecordServiceImpl.class);

	@Autowired
	private Erc20BalanceRecordDao balanceRecordDao;

	@Override
	public void insert(Erc20BalanceRecord erc20BalanceRecord) {

		// The selective insert writes only the record's non-null fields, so columns left null take
		// their database defaults.
		balanceRecordDao.insertSelective(erc20BalanceRecord);
	}

}
