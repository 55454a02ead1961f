package com.melnonix.ib.contract;

import java.math.BigInteger;

import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.StaticStruct;
import org.web3j.abi.datatypes.generated.Uint256;

/**
 * post2(address tokenAddress, uint ethNum, uint tokenAmountPerEth, uint ntokenAmountPerEth) 的参数
 */
public class Post2QuoteView extends StaticStruct {

    private final Address tokenAddress;
    private final Uint256 ethNum;
    private final Uint256 tokenAmountPerEth;
    private final Uint256 ntokenAmountPerEth;

    public Post2QuoteView(Address tokenAddress, Uint256 ethNum, Uint256 tokenAmountPerEth, Uint256 ntokenAmountPerEth) {
        super(tokenAddress, ethNum, tokenAmountPerEth, ntokenAmountPerEth);
        this.tokenAddress = tokenAddress;
        this.ethNum = ethNum;
        this.tokenAmountPerEth = tokenAmountPerEth;
        this.ntokenAmountPerEth = ntokenAmountPerEth;
    }

    /**
     * 报价的 ETH 数量
     */
    public BigInteger getTakeNum() {
        return ethNum.getValue();
    }

    public BigInteger getTokenAmountPerEth() {
        return tokenAmountPerEth.getValue();
    }

    public BigInteger getNtokenAmountPerEth() {
        return ntokenAmountPerEth.getValue();
    }
}
