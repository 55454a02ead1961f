/*
 * Serializable data record of one take against a quote, holding the amount taken, the amount still
 * open to claims, and two state codes.
 */
package com.melnonix.ib.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

/**
 * Equality covers all instance fields, so a record stored in a hash-based set must not be changed
 * while it is there.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class TakenRecord implements Serializable {
    private Long id;

    private Byte biteType;

    private Byte verifyType;

    /**
     * 吃单id
     */
    private Long takenPriceId;

    private Long quotePriceId;

    private Integer takenNum;

    /**
     * 剩余被索取数量
     */
    private Integer remainTakeNum;

    /**
     * 被索取状态
     */
    private Byte ransomState;

    /**
     * 合约校验状态
     */
    private Byte verifyState;

    private Date gmtCreate;

    private Date gmtModified;

    private static final long serialVersionUID = 1L;

}
