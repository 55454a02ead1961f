/*
 * Reads and writes a single on/off flag kept in the first row of the system configuration table.
 * Both methods call get(0), so the table must hold at least one row.
 */
package com.melnonix.ib.service.serviceImpl;

import com.melnonix.ib.dao.SystemConfigurationDao;
import com.melnonix.ib.model.SystemConfiguration;
import com.melnonix.ib.model.SystemConfigurationExample;
import com.melnonix.ib.service.SystemConfigurationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SystemConfigurationServiceImpl implements SystemConfigurationService {

	@Autowired
	private SystemConfigurationDao systemConfigurationDao;

	@Override
	public boolean isOpen() {

		Byte isOpen = systemConfigurationDao.selectByExample(new SystemConfigurationExample()).get(0).getIsOpen();
		// Only a stored value of exactly 1 counts as open; 0 or any other byte reads as closed.
		return isOpen.byteValue() == 1;
	}

	@Override
	public void updateOpenFlag(int open) {
		SystemConfiguration systemConfiguration = systemConfigurationDao.selectByExample(new SystemConfigurationExample())
				.get(0);
		// The int is narrowed to a byte, so pass 0 or 1. The full-row update that follows writes
		// back every column as it was loaded.
		systemConfiguration.setIsOpen((byte) open);
		systemConfigurationDao.updateByPrimaryKey(systemConfiguration);

	}

}
