package com.melnonix.ib.contract;

import java.math.BigInteger;

import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.StaticStruct;
import org.web3j.abi.datatypes.generated.Uint152;
import org.web3j.abi.datatypes.generated.Uint24;
import org.web3j.abi.datatypes.generated.Uint32;
import org.web3j.abi.datatypes.generated.Uint8;

/**
 * 挖矿合约 list 返回的报价单
 */
public class PriceSheetView extends StaticStruct {

    // web3j steps through an array of structs by the count of their public fields: one for each component
    public final Uint32 index;
    public final Address miner;
    public final Uint32 height;
    public final Uint32 remainNum;
    public final Uint32 ethNumBal;
    public final Uint32 tokenNumBal;
    public final Uint24 nestNum1k;
    public final Uint8 level;
    public final Uint8 shares;
    public final Uint152 price;

    public PriceSheetView(Uint32 index, Address miner, Uint32 height, Uint32 remainNum, Uint32 ethNumBal,
            Uint32 tokenNumBal, Uint24 nestNum1k, Uint8 level, Uint8 shares, Uint152 price) {
        super(index, miner, height, remainNum, ethNumBal, tokenNumBal, nestNum1k, level, shares, price);
        this.index = index;
        this.miner = miner;
        this.height = height;
        this.remainNum = remainNum;
        this.ethNumBal = ethNumBal;
        this.tokenNumBal = tokenNumBal;
        this.nestNum1k = nestNum1k;
        this.level = level;
        this.shares = shares;
        this.price = price;
    }

    public BigInteger getIndex() {
        return index.getValue();
    }

    public Address getMiner() {
        return miner;
    }

    public BigInteger getHeight() {
        return height.getValue();
    }

    public BigInteger getLevel() {
        return level.getValue();
    }

    /**
     * 1 ETH 对应的 token 数量(最小单位)
     */
    public BigInteger getPrice() {
        return price.getValue();
    }
}
