package com.melnonix.ib.dao;

import com.melnonix.ib.model.SystemConfiguration;
import com.melnonix.ib.model.SystemConfigurationExample;

import java.util.List;

/**
 * Mapper for SystemConfiguration rows, bound to mapped statements by method name.
 */
public interface SystemConfigurationDao {
    List<SystemConfiguration> selectByExample(SystemConfigurationExample example);

    int updateByPrimaryKey(SystemConfiguration record);
}
