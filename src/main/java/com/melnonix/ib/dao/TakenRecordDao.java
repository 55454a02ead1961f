/*
 * MyBatis mapper for TakenRecord rows. It adds a query that returns TakenRecordVO view objects
 * filtered by ransom state to the generic operations.
 */
package com.melnonix.ib.dao;

import com.melnonix.ib.model.TakenRecord;
import com.melnonix.ib.model.TakenRecordExample;
import com.melnonix.ib.model.vo.TakenRecordVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TakenRecordDao {
    long countByExample(TakenRecordExample example);

    int deleteByExample(TakenRecordExample example);

    int deleteByPrimaryKey(Long id);

    int insert(TakenRecord record);

    int insertSelective(TakenRecord record);

    List<TakenRecord> selectByExample(TakenRecordExample example);

    TakenRecord selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") TakenRecord record, @Param("example") TakenRecordExample example);

    int updateByExample(@Param("record") TakenRecord record, @Param("example") TakenRecordExample example);

    int updateByPrimaryKeySelective(TakenRecord record);

    int updateByPrimaryKey(TakenRecord record);

    List<TakenRecordVO> getList(@Param("ransomState") Byte ransomState);
}
