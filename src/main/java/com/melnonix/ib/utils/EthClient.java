package com.melnonix.ib.utils;

import com.melnonix.ib.config.NestProperties;
import com.melnonix.ib.contract.PriceSheetView;
import com.melnonix.ib.helper.Web3jHelper;
import com.melnonix.ib.state.Erc20State;
import com.melnonix.ib.state.VerifyState;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.DynamicArray;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.Request;
import org.web3j.protocol.core.Response;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.EthCall;

/**
 * 挖矿合约与节点的查询
 */
@Component
public class EthClient {

    @Autowired
    private NestProperties nestProperties;

    @Autowired
    private Erc20State erc20State;

    @Autowired
    private VerifyState verifyState;

    /**
     * 报价单列表, order 为 0 时最新的在前
     */
    @SuppressWarnings("unchecked")
    public List<PriceSheetView> list(String tokenAddress, BigInteger offset, BigInteger count, BigInteger order) {
        Function function = new Function("list",
                Arrays.asList(new Address(tokenAddress), new Uint256(offset), new Uint256(count), new Uint256(order)),
                Arrays.asList(new TypeReference<DynamicArray<PriceSheetView>>() {}));
        List<Type> result = call(nestProperties.getCurrentMiningAddress(), function);
        return result.isEmpty() ? new ArrayList<>() : ((DynamicArray<PriceSheetView>) result.get(0)).getValue();
    }

    /**
     * 此刻报价可得的挖矿数量
     */
    public BigInteger estimate(String tokenAddress) {
        return callUint(nestProperties.getCurrentMiningAddress(), "estimate", tokenAddress);
    }

    public BigInteger ethBlockNumber() {
        return send(Web3jHelper.getWeb3j().ethBlockNumber()).getBlockNumber();
    }

    public BigInteger ethGasPrice(BigDecimal multiple) {
        return new BigDecimal(send(Web3jHelper.getWeb3j().ethGasPrice()).getGasPrice()).multiply(multiple).toBigInteger();
    }

    /**
     * token 最新一张原始报价单(level 0)的区块高度
     */
    public BigInteger checkLatestMining() {
        for (PriceSheetView sheet : list(erc20State.token.getAddress(), BigInteger.ZERO, verifyState.getMaxFindNum(), BigInteger.ZERO)) {
            if (sheet.getLevel().signum() == 0) {
                return sheet.getHeight();
            }
        }
        return BigInteger.ZERO;
    }

    /**
     * 只读调用以一个地址为参数、返回 uint 的合约方法, 如 ERC20 的 balanceOf
     */
    public BigInteger callUint(String contractAddress, String method, String address) {
        Function function = new Function(method, Arrays.asList(new Address(address)), Arrays.asList(new TypeReference<Uint256>() {}));
        return (BigInteger) call(contractAddress, function).get(0).getValue();
    }

    private List<Type> call(String contractAddress, Function function) {
        Transaction transaction = Transaction.createEthCallTransaction(null, contractAddress, FunctionEncoder.encode(function));
        EthCall ethCall = send(Web3jHelper.getWeb3j().ethCall(transaction, DefaultBlockParameterName.LATEST));
        return FunctionReturnDecoder.decode(ethCall.getValue(), function.getOutputParameters());
    }

    private <T extends Response<?>> T send(Request<?, T> request) {
        try {
            T response = request.send();
            if (response.hasError()) {
                throw new IllegalStateException(request.getMethod() + ": " + response.getError().getMessage());
            }
            return response;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
