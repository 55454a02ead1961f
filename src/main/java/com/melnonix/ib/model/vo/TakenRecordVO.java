/*
 * Holds one taken-order row for a display page, with Lombok supplying accessors, and derives
 * readable strings from its codes. Direction getters compare biteType with the TAKE_ETH key and
 * name the token side from tokenAddress through ERC20Type; state getters map 0 to the negative
 * label.
 */
package com.melnonix.ib.model.vo;

import com.melnonix.ib.constant.BiteType;
import com.melnonix.ib.constant.ERC20Type;
import lombok.Data;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @title: 吃单页展示数据封装类
 */

@Data
public class TakenRecordVO {

    private Long id;

    /**
     * ERC20 代币合约地址
     */
    private String tokenAddress;

    /**
     * 吃单地址
     */
    private String takenAddress;

    /**
     * 报价地址
     */
    private String quoteAddress;


    /**
     * 吃卖单(被卖):0 l吃买单(被买):1
     */
    private Byte biteType;

    /**
     * erc20币验证类型
     */
    private Byte verifyType;

    /**
     * 成交价 ,交易币兑换eth,usdt(报价数量--报价费)
     */
    private BigDecimal takenPrice;

    /**
     * 报价数量(每次吃完单都需要修改报价数量，挂起eth,usdt,合约成交)
     */
    private BigDecimal quotePrice;

    /**
     * 吃掉的报价笔数

     */
    private Integer takenNum;

    /**
     * 还可以继续吃多少单
     */
    private Integer remainTakeNum;

    /**
     * eth或者usdt赎回,0:未赎回 1:已赎回
     */
    private Byte ransomState;


    /**
     * 验证状态 0:未验证 1:验证
     */
    private Byte verifyState;

    /**
     * 成交时间
     */
    private Date takenTime;

    /**
     * Needs a non-null biteType; a TAKE_ETH match puts the token first as the source, and any
     * other value makes ETH the source.
     */
    public String getFrom(){
        if (this.biteType.equals(BiteType.TAKE_ETH.getKey().byteValue())){
            return ERC20Type.getVerifyType(tokenAddress).getERC20TypeDesc();
        }else {
            return "ETH";
        }
    }

    /**
     * Mirror of getFrom with the branches swapped, so the two getters always name opposite sides.
     */
    public String getTo(){
        if (this.biteType.equals(BiteType.TAKE_ETH.getKey().byteValue())){
            return "ETH";
        }else {
            return ERC20Type.getVerifyType(tokenAddress).getERC20TypeDesc();
        }
    }

    public String getVerifyTypeStr(){
        return ERC20Type.getVerifyType(tokenAddress).getERC20TypeDesc();
    }

    /**
     * Unboxes ransomState, so a null value throws; any nonzero code, not just 1, reads as
     * redeemed.
     */
    public String getRansomStateStr(){
        return ransomState == 0 ? "unredeemed" : "redeemed";
    }

    public String getVerifyStateStr(){
        return verifyState == 0 ? "unverified" : "verified";
    }


    /**
     * SimpleDateFormat is not thread-safe, and each instance owns its own formatter.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String getTakenTimeStr() {
        return sf.format(takenTime);
    }
}
