/*
 * Serializable data record that ties a quote, a taken price and a taken record to a quantity, with
 * creation and modification times.
 */
package com.melnonix.ib.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

/**
 * Generated equality and hash code compare every instance field, including id and timestamps, so
 * changing any field changes the hash.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class RansomRecord implements Serializable {
    private Long id;

    private Byte biteType;

    private Byte verifyType;

    /**
     * 报价id
     */
    private Long quotePriceId;

    /**
     * 吃单id
     */
    private Long takenPriceId;

    /**
     * 吃单记录id
     */
    private Long takenRecordId;

    /**
     * 吃单数量
     */
    private Integer ransomTakeNum;

    private Date gmtCreate;

    private Date gmtModified;

    private static final long serialVersionUID = 1L;

}
