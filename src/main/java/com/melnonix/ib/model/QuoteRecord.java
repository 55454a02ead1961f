/*
 * Holds one quote record as a serializable data object, with Lombok generating its accessors,
 * equals, hashCode and toString; it carries chain positions, miner, price and fee figures, and
 * create and modify times.
 */
package com.melnonix.ib.model;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

@Data
public class QuoteRecord implements Serializable {
    private Long id;

    /**
     * 地址
     */
    private String address;

    /**
     * 交易 hash
     */
    private String txHash;

    /**
     * 区块高度
     */
    private Long height;

    /**
     * 报价区块高度
     */
    private Long quoteHeight;

    /**
     * 索引
     */
    private Integer index;

    /**
     * 该报价矿工地址
     */
    private String miner;

    private Long nonce;

    /**
     * 价格
     */
    private BigDecimal price;

    /**
     * 数量
     */
    private Integer num;

    private Integer level;

    /**
     * 挖矿费用
     */
    private BigDecimal miningFee;

    /**
     * 矿工转账费用
     */
    private BigDecimal transactionFee;

    /**
     * 平均区块奖励
     */
    private BigDecimal rewardsPerBlock;

    /**
     * 预估难度
     */
    private Long blockDiff;

    /**
     * 价格相同数量
     */
    private Integer sameSize;

    /**
     * 预估出块时长
     */
    private Integer guaranteedBlockInterval;

    /**
     * 创建时间
     */
    private Date gmtCreate;

    /**
     * 格式化创建时间, 为空时返回空字符串
     */
    public String getTimeStr(){
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe, so
        // sharing one instance could garble output under concurrent use.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (gmtCreate != null){
            return sf.format(gmtCreate);
        }
        return "";
    }

    /**
     * 修改时间
     */
    private Date gmtModified;
    /**
     * A fixed version id keeps previously serialized records readable after recompiles.
     */
    private static final long serialVersionUID = 1L;

    public QuoteRecord() {
    }

    /**
     * Sets only height and miner; every other field stays null.
     */
    public QuoteRecord(Long height, String miner) {
        this.height = height;
        this.miner = miner;
    }
}
