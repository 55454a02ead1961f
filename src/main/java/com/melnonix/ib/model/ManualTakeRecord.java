/*
 * Plain data model for a manual take record, with ids, type and state codes, a quote hash and
 * creation and update times. ManualTakeRecordDao reads and writes it.
 */
package com.melnonix.ib.model;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class ManualTakeRecord implements Serializable {
    /**
     * 主键ID
     */
    private Long id;

    /**
     * 吃单类型
     */
    private Byte biteType;

    /**
     * 验证类型
     */
    private Byte verifyType;

    /**
     * 报价hash
     */
    private String quoteTxHash;

    /**
     * 报价记录ID
     */
    private Long quotePriceId;

    /**
     * 报价吃单编号
     */
    private Integer quoteTakeNum;

    /**
     * 吃单记录ID
     */
    private Long takenPriceId;

    /**
     * 吃单状态
     */
    private Byte takeState;

    /**
     * 吃单操作类型
     */
    private Byte operationType;

    /**
     * 创建时间
     */
    private Date gmtCreate;

    /**
     * 更新时间
     */
    private Date gmtModified;

    /**
     * A fixed serialVersionUID keeps serialized instances readable without relying on a
     * compiler-computed value.
     */
    private static final long serialVersionUID = 1L;
}
