package com.melnonix.ib.contract;

import java.math.BigInteger;

import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.StaticStruct;
import org.web3j.abi.datatypes.generated.Uint256;

/**
 * takeEth / takeToken(address tokenAddress, uint index, uint takeNum, uint newTokenAmountPerEth) 的参数
 */
public class TakeOrderView extends StaticStruct {

    private final Address tokenAddress;
    private final Uint256 index;
    private final Uint256 takeNum;
    private final Uint256 newTokenAmountPerEth;

    public TakeOrderView(Address tokenAddress, Uint256 index, Uint256 takeNum, Uint256 newTokenAmountPerEth) {
        super(tokenAddress, index, takeNum, newTokenAmountPerEth);
        this.tokenAddress = tokenAddress;
        this.index = index;
        this.takeNum = takeNum;
        this.newTokenAmountPerEth = newTokenAmountPerEth;
    }

    public Address getTokenAddress() {
        return tokenAddress;
    }

    public BigInteger getIndex() {
        return index.getValue();
    }

    public BigInteger getTakeNum() {
        return takeNum.getValue();
    }

    public BigInteger getNewTokenAmountPerEth() {
        return newTokenAmountPerEth.getValue();
    }
}
