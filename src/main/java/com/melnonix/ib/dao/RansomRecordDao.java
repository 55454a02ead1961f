/*
 * MyBatis mapper for RansomRecord rows. It offers only the generic operations, with criteria
 * supplied through RansomRecordExample and single rows addressed by Long id.
 */
package com.melnonix.ib.dao;

import com.melnonix.ib.model.RansomRecord;
import com.melnonix.ib.model.RansomRecordExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RansomRecordDao {
    long countByExample(RansomRecordExample example);

    int deleteByExample(RansomRecordExample example);

    int deleteByPrimaryKey(Long id);

    int insert(RansomRecord record);

    int insertSelective(RansomRecord record);

    List<RansomRecord> selectByExample(RansomRecordExample example);

    RansomRecord selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") RansomRecord record, @Param("example") RansomRecordExample example);

    int updateByExample(@Param("record") RansomRecord record, @Param("example") RansomRecordExample example);

    int updateByPrimaryKeySelective(RansomRecord record);

    int updateByPrimaryKey(RansomRecord record);
}
