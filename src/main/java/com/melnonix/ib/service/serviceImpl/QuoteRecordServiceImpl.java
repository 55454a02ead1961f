/*
 * Records mining quote and close transactions and answers queries over the stored quote records.
 * dealQuoteRecord dispatches on the transaction's four-byte selector. For a quote it decodes the
 * arguments, matches the transaction against the token and nToken price sheets by block height,
 * rounded price and sender, and inserts one record per matching channel. For the token record it
 * also computes fees and a break-even block interval, then schedules a delayed settlement that
 * completes the row and sends a profit-or-loss message. When both channels also yield the sheet
 * one index earlier, repairIndexBefore backfills records for that sheet; a close transaction only
 * stores its gas fee.
 */
package com.melnonix.ib.service.serviceImpl;

import com.melnonix.ib.config.NestProperties;
import com.melnonix.ib.constant.Constant;
import com.melnonix.ib.constant.GasLimit;
import com.melnonix.ib.contract.Post2QuoteView;
import com.melnonix.ib.contract.PriceSheetView;
import com.melnonix.ib.dao.CloseRecordDao;
import com.melnonix.ib.dao.QuoteRecordDao;
import com.melnonix.ib.helper.WalletHelper;
import com.melnonix.ib.helper.Web3jHelper;
import com.melnonix.ib.model.CloseRecord;
import com.melnonix.ib.model.QuoteRecord;
import com.melnonix.ib.model.QuoteRecordExample;
import com.melnonix.ib.model.Wallet;
import com.melnonix.ib.service.PendingTransactionService;
import com.melnonix.ib.service.QuoteRecordService;
import com.melnonix.ib.state.Erc20State;
import com.melnonix.ib.state.GasPriceState;
import com.melnonix.ib.utils.DingTalkUtil;
import com.melnonix.ib.utils.EthClient;
import com.melnonix.ib.utils.MathUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.Utils;
import org.web3j.abi.datatypes.Type;
import org.web3j.protocol.core.DefaultBlockParameter;
import org.web3j.protocol.core.methods.response.EthBlock;
import org.web3j.protocol.core.methods.response.Transaction;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.utils.Numeric;

@Service
@Transactional
public class QuoteRecordServiceImpl implements QuoteRecordService {

    private static final Logger log = LoggerFactory.getLogger(QuoteRecordServiceImpl.class);

    @Autowired
    private EthClient ethClient;
    /**
     * Provides the token and nToken channel data used throughout: address, decimals, decimal
     * divisor and the nToken ETH price.
     */
    @Autowired
    private Erc20State erc20State;
    @Autowired
    private NestProperties nestProperties;
    @Autowired
    private QuoteRecordDao quoteRecordDao;
    @Autowired
    private CloseRecordDao closeRecordDao;
    @Autowired
    private WalletHelper walletHelper;
    /**
     * Supplies the gas-price setting passed to ethGasPrice when pricing a future close.
     */
    @Autowired
    private GasPriceState gasPriceState;
    /**
     * Looked up for the height at which a quote was sent, keyed by sender and nonce.
     */
    @Autowired
    private PendingTransactionService pendingTransactionService;

    @Override
    public void insert(QuoteRecord quoteRecord) {
        // The selective insert writes only non-null properties, so fee and settlement columns stay
        // unset until a later update fills them.
        quoteRecordDao.insertSelective(quoteRecord);
    }

    @Override
    public void update(QuoteRecord quoteRecord) {
        // Null properties leave their columns untouched, which lets the settlement add fee fields
        // without clearing the rest of the row.
        quoteRecordDao.updateByPrimaryKeySelective(quoteRecord);
    }

    /**
     * Returns the first record with this index and contract address, or null when none matches.
     */
    @Override
    public QuoteRecord getQuote(BigInteger index, String address) {
        QuoteRecordExample example = new QuoteRecordExample();
        // The index is narrowed with intValue, so a value beyond int range wraps before it reaches
        // the query.
        example.or().andIndexEqualTo(index.intValue()).andAddressEqualTo(address);
        example.setLimit(1);
        QuoteRecord quoteRecord = null;
        List<QuoteRecord> list = quoteRecordDao.selectByExample(example);
        if (!list.isEmpty()) {
            quoteRecord =  list.get(0);
        }
        return quoteRecord;
    }

    @Override
    public List<QuoteRecord> getListByIds(List<Long> idList) {
        QuoteRecordExample example = new QuoteRecordExample();
        example.or().andIdIn(idList);
        return quoteRecordDao.selectByExample(example);
    }

    @Override
    public List<QuoteRecord> listTokenQuote(String miner) {
        // Always scopes the DAO query to the token channel's address; only the miner varies.
        return quoteRecordDao.listTokenQuote(erc20State.token.getAddress(), miner);
    }

    @Override
    public QuoteRecord selectById(Long id) {
        return quoteRecordDao.selectByPrimaryKey(id);
    }

    /**
     * Precondition: the input holds at least ten characters, or the substring call throws.
     * Transactions whose selector matches neither branch are ignored.
     */
    @Override
    public void dealQuoteRecord(Transaction tx) {

        // Ten characters are "0x" plus the eight hex digits of the four-byte function selector;
        // the rest of the input is the ABI-encoded arguments.
        String methodId = tx.getInput().substring(0,10);
        // 报价交易
        if (methodId.equalsIgnoreCase("0x8e1e280c")) {
            log.info("--------------------------------dealQuoteRecord(post2)--------------------------------");

            // The arguments are decoded as a single Post2QuoteView tuple, from which the token
            // price, nToken price and take count are read.
            List<Type> list = FunctionReturnDecoder.decode(tx.getInput().substring(10), Utils.convert(
                    Arrays.asList(
                            new TypeReference<Post2QuoteView>() {})));

            Post2QuoteView post2QuoteView = (Post2QuoteView) (!list.isEmpty() ? list.get(0) : null);

            // Each holds the sheet one index before the matched sheet of its channel; repair runs
            // only when both are found.
            PriceSheetView tokenPriceSheetView = null;
            PriceSheetView nTokenPriceSheetView = null;

            // Matching below searches only the sheets this call returns, so a quote outside that
            // list gets no record.
            List<PriceSheetView> tokenSheetPubList = ethClient.list(
                    erc20State.token.getAddress(), BigInteger.ZERO, BigInteger.TEN, BigInteger.ZERO
            );
            List<PriceSheetView> nTokenSheetPubList = ethClient.list(
                    erc20State.nToken.getAddress(), BigInteger.ZERO, BigInteger.TEN, BigInteger.ZERO
            );
            if (!CollectionUtils.isEmpty(tokenSheetPubList)) {
                for (PriceSheetView priceSheetView : tokenSheetPubList) {

                    // Both prices are divided by the channel's decimal divisor and rounded half-up
                    // to four places before comparing. For example, with a divisor of 10^6,
                    // 1234567890 becomes 1234.5679, so sheet prices differing only beyond the
                    // fourth place compare equal.
                    BigDecimal price = new BigDecimal(post2QuoteView.getTokenAmountPerEth())
                            .divide(erc20State.token.getDecPowTen()).setScale(4, RoundingMode.HALF_UP);
                    BigDecimal sheetPrice = new BigDecimal(priceSheetView.getPrice())
                            .divide(erc20State.token.getDecPowTen()).setScale(4, RoundingMode.HALF_UP);

                    // A sheet belongs to this transaction when it sits at the same block, carries
                    // the same rounded price and its miner equals the sender; addresses are
                    // compared ignoring case because hex may be checksummed.
                    if (priceSheetView.getHeight().compareTo(tx.getBlockNumber()) == 0 &&
                            price.compareTo(sheetPrice) == 0 &&
                            priceSheetView.getMiner().getValue().equalsIgnoreCase(tx.getFrom())) {
                        QuoteRecord quoteRecord = new QuoteRecord();
                        quoteRecord.setAddress(erc20State.token.getAddress());
                        quoteRecord.setTxHash(tx.getHash());
                        quoteRecord.setHeight(tx.getBlockNumber().longValue());

                        // A result of zero means no sending height is known, so the mined height
                        // is used. The value is then capped at the mined height: a pending height
                        // of 105 for a transaction mined at 103 is stored as 103.
                        long quoteHeight = pendingTransactionService.getQuoteHeight(tx.getFrom(), tx.getNonce());
                        if (quoteHeight == 0) {
                            quoteHeight =  quoteRecord.getHeight();
                        }
                        quoteRecord.setQuoteHeight(quoteHeight > tx.getBlockNumber().longValue() ? tx.getBlockNumber().longValue() : quoteHeight);

                        quoteRecord.setIndex(priceSheetView.getIndex().intValue());
                        quoteRecord.setMiner(tx.getFrom());
                        quoteRecord.setNonce(tx.getNonce().longValue());
                        quoteRecord.setPrice(new BigDecimal(priceSheetView.getPrice()));
                        quoteRecord.setNum(post2QuoteView.getTakeNum().intValue());
                        quoteRecord.setLevel(priceSheetView.getLevel().intValue());
                        insert(quoteRecord);
                        // Looks up index minus one in the same fetched list; the result is null
                        // when that sheet is absent from it.
                        tokenPriceSheetView = tokenSheetPubList.stream().filter(x -> x.getIndex().compareTo(priceSheetView.getIndex().subtract(BigInteger.ONE)) == 0).findFirst().orElse(null);

                        // Holds the figures computed now so the settlement task can read them a
                        // minute later; the lambda captures the map reference.
                        Map<String, BigDecimal> data = new HashMap<>();
                        try {
                            //请求gas
                            TransactionReceipt transactionReceipt = Web3jHelper.getWeb3j().ethGetTransactionReceipt(tx.getHash()).send().getTransactionReceipt().get();
                            BigInteger gasUsed = transactionReceipt.getGasUsed();
                            // The actual fee is gas used times the transaction's gas price divided
                            // by Constant.UNIT_DEC18. With a divisor of 10^18, 200000 gas at 5e10
                            // wei gives 0.01.
                            BigDecimal feeCache = new BigDecimal(gasUsed).multiply(new BigDecimal(tx.getGasPrice()).divide(Constant.UNIT_DEC18));
                            data.put("feeCache", feeCache);

                            //请求close的费用
                            BigInteger gasPrice = ethClient.ethGasPrice(gasPriceState.closeSheet);
                            // The estimated close fee multiplies the fixed close gas limit by the
                            // ratio from getCloseFeeRadio and by the current close gas price,
                            // using the same divisor.
                            BigDecimal estimatedCloseEthFeeCache = BigDecimal.valueOf(GasLimit.CLOSE_GAS_LIMIT.longValue()).multiply(getCloseFeeRadio()).multiply(new BigDecimal(gasPrice)).divide(Constant.UNIT_DEC18);
                            data.put("estimatedCloseEthFeeCache", estimatedCloseEthFeeCache);

                            //获取nToken价格
                            BigDecimal nTokenEthPriceCache = BigDecimal.ONE.divide(erc20State.nToken.getEthErc20Price(),erc20State.nToken.getDecimals().intValue(),RoundingMode.DOWN);
                            data.put("nTokenEthPriceCache", nTokenEthPriceCache);

                            //上一次的挖矿count - 上上次的挖矿count...
                            BigDecimal tokenEstimatePerBCache = getTokenEstimatePerB();
                            data.put("tokenEstimatePerBCache", tokenEstimatePerBCache);

                            //计算最小报价区块间隔
                            BigInteger guaranteedBlockInterval = getGuaranteedBlockInterval(feeCache, estimatedCloseEthFeeCache, tokenEstimatePerBCache, nTokenEthPriceCache);
                            data.put("guaranteedBlockInterval", MathUtils.toDecimal(guaranteedBlockInterval));

                        } catch (IOException | UncheckedIOException e) {
                            // On an I/O failure the loop ends after the record is inserted, so
                            // that row keeps empty fee columns. nToken matching and repair still
                            // run.
                            log.info(e.getMessage());
                            // without its data the settlement below can't run
                            break;
                        }

                        // 报价记录信息解析完成，等待结算信息填充
                        ExecutorService settlement = Executors.newSingleThreadExecutor();
                        // A new single-thread executor per matched quote runs the settlement once.
                        // The task sleeps 60 seconds first so that other quotes mined at the same
                        // height are likely stored before it counts them; shutdown below lets the
                        // queued task finish and then frees the thread.
                        settlement.execute(() -> {
                            try {
                                Thread.sleep(60000);

                                // Rereads the row by the id on quoteRecord, so the insert must
                                // have filled in the generated key.
                                QuoteRecord quoteRecordUpdate = quoteRecordDao.selectByPrimaryKey(quoteRecord.getId());

                                QuoteRecordExample example = new QuoteRecordExample();
                                // Counts level-0 token quotes mined in the same block as this one.
                                example.or().andHeightEqualTo(tx.getBlockNumber().longValue()).andAddressEqualTo(erc20State.token.getAddress()).andLevelEqualTo(0);
                                List<QuoteRecord> sameHeightList = quoteRecordDao.selectByExample(example);

                                //费用
                                quoteRecordUpdate.setTransactionFee(data.get("feeCache"));
                                // The total cost is the actual quote fee plus the estimated close
                                // fee plus the configured mining fee.
                                BigDecimal totalFee = data.get("feeCache").add(data.get("estimatedCloseEthFeeCache"));
                                quoteRecordUpdate.setMiningFee(nestProperties.getMiningFee());
                                totalFee = totalFee.add(nestProperties.getMiningFee());

                                BigDecimal miningRewards = BigDecimal.ZERO;
                                long blockDiff = 0;
                                int sameSize = 0;
                                //折合eth + 矿工费 - 费用 = earnings

                                quoteRecordUpdate.setRewardsPerBlock(data.get("tokenEstimatePerBCache"));
                                //贡献占比倒数
                                if (sameHeightList.size() > 1) {
                                    // A count of zero (this record is not level 0) and a count of
                                    // one both map to 1, so the later division never divides by
                                    // zero.
                                    sameSize = sameHeightList.size();
                                } else {
                                    sameSize = 1;
                                }
                                quoteRecordUpdate.setSameSize(sameSize);

                                example = new QuoteRecordExample();
                                // Finds the latest level-0 token quote strictly below this block
                                // to measure the gap since it.
                                example.or().andHeightLessThan(tx.getBlockNumber().longValue()).andAddressEqualTo(erc20State.token.getAddress()).andLevelEqualTo(0);
                                example.setOrderByClause("height desc");
                                example.setLimit(1);
                                List<QuoteRecord> lastQuotes = quoteRecordDao.selectByExample(example);

                                if (!lastQuotes.isEmpty()) {
                                    // For a quote at block 1000 whose predecessor is at 990 the
                                    // gap is 10; with no predecessor the gap stays 0.
                                    blockDiff = tx.getBlockNumber().longValue() - lastQuotes.get(0).getHeight();
                                }
                                quoteRecordUpdate.setBlockDiff(blockDiff);
                                quoteRecordUpdate.setGuaranteedBlockInterval(data.get("guaranteedBlockInterval").intValue());

                                // The row is saved before rewards are computed, because the reward
                                // figure is only reported in the message and never stored.
                                update(quoteRecordUpdate);

                                // The reward is per-block estimate times gap, divided by the
                                // same-height count and truncated to nToken decimals, then
                                // converted to ETH. For example, 4 per block over 10 blocks shared
                                // by 2 gives 20; times 0.0005 gives 0.01; minus a 0.008 total cost
                                // leaves 0.002.
                                miningRewards = data.get("tokenEstimatePerBCache").multiply(new BigDecimal(blockDiff)).divide(new BigDecimal(sameSize),erc20State.nToken.getDecimals().intValue(),RoundingMode.DOWN).multiply(data.get("nTokenEthPriceCache"));
                                miningRewards = miningRewards.subtract(totalFee);

                                String message = "";
                                // A result of exactly zero is reported as profit; the wording for
                                // several quoters at one height also states how many there were.
                                if (sameSize == 1) {
                                    if (miningRewards.compareTo(BigDecimal.ZERO) >= 0) {
                                        message = "本次报价区块为" + tx.getBlockNumber().longValue() + "，间隔" + blockDiff + "个区块，盈利" + miningRewards.stripTrailingZeros().toPlainString() + "ETH";
                                    } else {
                                        message = "本次报价区块为" + tx.getBlockNumber().longValue() + "，间隔" + blockDiff + "个区块，亏损" + miningRewards.abs().stripTrailingZeros().toPlainString() + "ETH";
                                    }
                                } else {
                                    message = "本次报价区块为" + tx.getBlockNumber().longValue() + "，间隔" + blockDiff + "个区块（" + sameSize + "个矿机同时报价），" + (miningRewards.compareTo(BigDecimal.ZERO) >= 0 ? "盈利" : "亏损") + miningRewards.abs().stripTrailingZeros().toPlainString() + "ETH";
                                }
                                // Prefixes the local time and sender, and appends the stored
                                // break-even interval.
                                message = getTimeStr(new Date()) + " -- " + tx.getFrom() + message + "，保本所需最小区块间隔" + data.get("guaranteedBlockInterval").intValue();

                                DingTalkUtil.sendDingMsg(message);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        });
                        settlement.shutdown();
                        break;
                    }
                }
            }

            // The nToken channel uses the same match, but its record gets no quote height, fees or
            // settlement.
            if (!CollectionUtils.isEmpty(nTokenSheetPubList)) {
                for (PriceSheetView priceSheetView : nTokenSheetPubList) {
                    BigDecimal price = new BigDecimal(post2QuoteView.getNtokenAmountPerEth())
                            .divide(erc20State.nToken.getDecPowTen()).setScale(4, RoundingMode.HALF_UP);
                    BigDecimal sheetPrice = new BigDecimal(priceSheetView.getPrice())
                            .divide(erc20State.nToken.getDecPowTen()).setScale(4, RoundingMode.HALF_UP);

                    if (priceSheetView.getHeight().compareTo(tx.getBlockNumber()) == 0 &&
                            price.compareTo(sheetPrice) == 0 &&
                            priceSheetView.getMiner().getValue().equalsIgnoreCase(tx.getFrom())) {
                        QuoteRecord quoteRecord = new QuoteRecord();
                        quoteRecord.setAddress(erc20State.nToken.getAddress());
                        quoteRecord.setTxHash(tx.getHash());
                        quoteRecord.setHeight(tx.getBlockNumber().longValue());
                        quoteRecord.setIndex(priceSheetView.getIndex().intValue());
                        quoteRecord.setMiner(tx.getFrom());
                        quoteRecord.setNonce(tx.getNonce().longValue());
                        quoteRecord.setPrice(new BigDecimal(priceSheetView.getPrice()));
                        quoteRecord.setNum(post2QuoteView.getTakeNum().intValue());
                        quoteRecord.setLevel(priceSheetView.getLevel().intValue());
                        insert(quoteRecord);

                        nTokenPriceSheetView = nTokenSheetPubList.stream().filter(x -> x.getIndex().compareTo(priceSheetView.getIndex().subtract(BigInteger.ONE)) == 0).findFirst().orElse(null);

                        break;
                    }
                }
            }

            // 修复前一个index的报价记录
            if (tokenPriceSheetView != null && nTokenPriceSheetView != null) {
                // Repair failures are printed and swallowed, so the records inserted above are
                // kept.
                try {
                    // The current mining contract address restricts repair to transactions sent to
                    // that contract.
                    repairIndexBefore(tx.getBlockNumber(), nestProperties.getCurrentMiningAddress(),post2QuoteView.getTakeNum().intValue(), tokenPriceSheetView, nTokenPriceSheetView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (methodId.equalsIgnoreCase("0x71e420ce")
                || methodId.equalsIgnoreCase("0xe49280cb")) {
            // 闭盘交易
            //获取交易回执
            log.info("--------------------------------dealCloseQuote--------------------------------");
            try {
                // A close record stores only hash, height, sender and the actual gas fee, computed
                // as for quotes.
                TransactionReceipt transactionReceipt = Web3jHelper.getWeb3j().ethGetTransactionReceipt(tx.getHash()).send().getTransactionReceipt().get();
                BigInteger gasUsed = transactionReceipt.getGasUsed();
                BigDecimal fee = new BigDecimal(gasUsed).multiply(new BigDecimal(tx.getGasPrice()).divide(Constant.UNIT_DEC18));

                CloseRecord closeRecord = new CloseRecord();
                closeRecord.setTxHash(tx.getHash());
                closeRecord.setHeight(tx.getBlockNumber().longValue());
                closeRecord.setMiner(tx.getFrom());
                closeRecord.setTransactionFee(fee);

                closeRecordDao.insertSelective(closeRecord);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public QuoteRecord getClosestQuote(String methodId, List<Long> takenQuoteRecordIds) {
        QuoteRecordExample example = new QuoteRecordExample();
        example.or().andIdIn(takenQuoteRecordIds);
        if (methodId.equalsIgnoreCase("0xce5beaa5")) {
            example.setOrderByClause("price desc");
        } else {
            example.setOrderByClause("price asc");
        }
        example.setLimit(1);

        return quoteRecordDao.selectByExample(example).get(0);
    }

    /**
     * A new formatter is built on each call because SimpleDateFormat instances are not thread-safe
     * and this runs on settlement threads; it formats in the JVM's default time zone.
     */
    private String getTimeStr(Date date) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(date);
    }

    /**
     * 按index倒序查询指定地址最近的size条报价记录
     */
    @Override
    public List<QuoteRecord> getListBySize(String address, int size) {
        QuoteRecordExample example = new QuoteRecordExample();
        example.or().andAddressEqualTo(address);
        // Backticks quote the column name because INDEX is a reserved word in MySQL.
        example.setOrderByClause("`index` desc");
        example.setLimit(size);

        return quoteRecordDao.selectByExample(example);
    }

    /**
     * 获取保本费率
     */
    private BigDecimal getCloseFeeRadio() {
        // Stays 1 if refreshing the wallet throws, which selects the 0.185 ratio.
        int closeMin = 1;
        try {
            Wallet wallet = WalletHelper.getWallet();
            // Balances and per-quote needs are refreshed first so the capacity counts below use
            // current amounts.
            walletHelper.updateBalance(wallet, true);
            walletHelper.setNeedAccount(wallet);

            //根据用户拥有的以太数求出的可以闭盘数
            BigInteger ethCloseSize = MathUtils.intDivInt(wallet.getTotal().getEthAmount(), wallet.getOfferNeed().getEthAmount(), 0).toBigInteger();
            //根据用户拥有的token数求出的可以闭盘数
            BigInteger tokenCloseSize = MathUtils.intDivInt(wallet.getTotal().getTokenAmount(), wallet.getOfferNeed().getTokenAmount(), 0).toBigInteger();
            //根据用户拥有的nToken数求出的可以闭盘数
            BigInteger nTokenCloseSize = MathUtils.intDivInt(wallet.getTotal().getnTokenAmount(), wallet.getOfferNeed().getnTokenAmount(), 0).toBigInteger();
            //根据用户拥有的nest数求出的可以闭盘数
            BigInteger nestCloseSize = MathUtils.intDivInt(wallet.getTotal().getNestAmount(), wallet.getOfferNeed().getNestAmount(), 0).toBigInteger();
            // Capacity is limited by the scarcest asset. For example, ETH allowing 3, token 5,
            // nToken 2 and NEST 4 gives 2, which maps to 0.108.
            closeMin = ethCloseSize.min(tokenCloseSize).min(nTokenCloseSize).min(nestCloseSize).intValue();
        } catch (Exception e) {
            log.info("update needAccount fail" + e.getMessage());
        }

        BigDecimal closeUsedRadio;
        // Counts 1 to 5 have their own ratio; zero or anything above 5 falls to the default.
        switch (closeMin) {
            case 1:
                closeUsedRadio = new BigDecimal("0.185");
                break;
            case 2:
                closeUsedRadio = new BigDecimal("0.108");
                break;
            case 3:
                closeUsedRadio = new BigDecimal("0.08");
                break;
            case 4:
                closeUsedRadio = new BigDecimal("0.06");
                break;
            case 5:
                closeUsedRadio = new BigDecimal("0.05");
                break;
            default:
                closeUsedRadio = new BigDecimal("0.186");
                break;
        }
        return closeUsedRadio;
    }

    /**
     * 更新QuoteHeight
     */
    @Override
    public void updateQuoteHeight(String address, String from, BigInteger nonce, Long height) {
        // The nonce is narrowed to long before the DAO update.
        quoteRecordDao.updateQuoteHeight(address, from, nonce.longValue(), height);
    }

    /**
     * 获取保本间隔
     */
    public BigInteger getGuaranteedBlockInterval(BigDecimal transactionFee, BigDecimal estimatedCloseEthFee, BigDecimal tokenEstimatePerB, BigDecimal nTokenEthPrice) {

        // The cost to recover is the actual quote fee plus the configured mining fee plus the
        // estimated close fee.
        BigDecimal estimatedEthFee = transactionFee.add(nestProperties.getMiningFee());
        estimatedEthFee = estimatedEthFee.add(estimatedCloseEthFee);

        // with no reward a block, no interval breaks even
        if (tokenEstimatePerB.multiply(nTokenEthPrice).compareTo(BigDecimal.ZERO) <= 0) {
            return BigInteger.ZERO;
        }
        // Finds the smallest block count whose reward strictly exceeds the cost. With a per-block
        // value of 0.002 ETH and a cost of 0.009 the loop stops at 5; a cost of exactly 0.010
        // gives 6, since equality keeps looping. The positive guard above ensures the loop ends,
        // and its run time grows with cost divided by per-block value.
        long i = 0;
        do {
            i++;
        } while (tokenEstimatePerB.multiply(new BigDecimal(i)).multiply(nTokenEthPrice).compareTo(estimatedEthFee) <= 0);

        BigInteger guaranteedBlockInterval = BigInteger.valueOf(i);

        return guaranteedBlockInterval;
    }

    /**
     * 查询最新一条非零预计挖矿金额
     */
    @Override
    public BigDecimal getLatestEstimate() {
        // Orders by sheet index across all addresses and returns zero when no positive estimate is
        // stored.
        QuoteRecordExample example = new QuoteRecordExample();
        example.or().andRewardsPerBlockGreaterThan(BigDecimal.ZERO);
        example.setLimit(1);
        example.setOrderByClause("`index` desc");
        List<QuoteRecord> list = quoteRecordDao.selectByExample(example);
        return list.isEmpty() ? BigDecimal.ZERO : list.get(0).getRewardsPerBlock();
    }

    /**
     * 查询当前预计挖矿收益(每个区块)
     */
    private BigDecimal getTokenEstimatePerB() {
        // 获取最新挖矿区块
        BigInteger miningBlockNumber = ethClient.checkLatestMining();
        // The difference between this and the latest mining block divides the estimate below.
        BigInteger ethBlockNumber = ethClient.ethBlockNumber();


        // 如果最新区块即为挖矿区块，
        // 直接取最新的一次不为0的预计挖矿收益。
        BigInteger blocksSinceMining = ethBlockNumber.subtract(miningBlockNumber);
        // With no blocks since mining, dividing by the gap is impossible, so the latest stored
        // estimate is reused. Otherwise the contract estimate is divided by the nToken decimal
        // divisor, multiplied by the configured miner reward, divided by Constant.BIG_DECIMAL_10K
        // and spread over the blocks since mining, truncated to nToken decimals.
        BigDecimal tokenEstimatePerB;
        if (blocksSinceMining.compareTo(BigInteger.ZERO) == 0) {
            tokenEstimatePerB = getLatestEstimate();
        } else {
            // 上一次的挖矿count - 上上次的挖矿count...
            tokenEstimatePerB = new BigDecimal(ethClient.estimate(erc20State.token.getAddress()))
                    .divide(erc20State.nToken.getDecPowTen())
                    .multiply(new BigDecimal(nestProperties.getMinerNestReward()))
                    .divide(Constant.BIG_DECIMAL_10K)
                    .divide(new BigDecimal(blocksSinceMining), erc20State.nToken.getDecimals().intValue(), RoundingMode.DOWN);
        }

        return tokenEstimatePerB;
    }

    @Override
    public boolean contains(String miner) {
        QuoteRecordExample example = new QuoteRecordExample();
        // The miner is lowercased before the equality match, so only rows stored in that form are
        // found.
        example.or().andMinerEqualTo(miner.toLowerCase());
        example.setLimit(1);
        return quoteRecordDao.selectByExample(example).size() > 0;
    }

    /**
     * 修复index之前的数据
     */
    private void repairIndexBefore(BigInteger height, String currentMiningAddress, int num, PriceSheetView tokenPriceSheetView, PriceSheetView nTokenPriceSheetView) throws Exception {
        // The lambda supplies the hex-encoded height of the earlier token sheet as the block to
        // fetch.
        DefaultBlockParameter defaultBlockParameter = () -> Numeric.encodeQuantity(tokenPriceSheetView.getHeight());
        // Passing true returns full transaction objects, which the cast in the loop relies on.
        EthBlock.Block block = Web3jHelper.getWeb3j().ethGetBlockByNumber(defaultBlockParameter, true).send().getBlock();

        List<EthBlock.TransactionResult> transactionResultList = block.getTransactions();
        for (EthBlock.TransactionResult transactionResult : transactionResultList) {
            EthBlock.TransactionObject tx = (EthBlock.TransactionObject) transactionResult;

            // Skips contract creations (no recipient), calls to other contracts and transactions
            // from senders other than that sheet's miner.
            if (tx.getTo() == null || !tx.getTo().equalsIgnoreCase(currentMiningAddress)
                    || !tx.getFrom().equalsIgnoreCase(tokenPriceSheetView.getMiner().getValue())) {
                continue;
            }
            String methodId = tx.getInput().substring(0,10);
            if (methodId.equalsIgnoreCase("0x8e1e280c")) {
                //如果Token的index未修复，则先修复
                if (!indexIsExists(tokenPriceSheetView.getIndex().intValue(), erc20State.token.getAddress())) {
                    QuoteRecord tokenQuoteRecord = new QuoteRecord();
                    tokenQuoteRecord.setAddress(erc20State.token.getAddress());
                    tokenQuoteRecord.setTxHash(tx.getHash());
                    tokenQuoteRecord.setHeight(tx.getBlockNumber().longValue());

                    long quoteHeight = pendingTransactionService.getQuoteHeight(tx.getFrom(), tx.getNonce());
                    if (quoteHeight == 0) {
                        quoteHeight =  tokenQuoteRecord.getHeight();
                    }
                    // The same fallback and cap as for live quotes keep the quote height at or
                    // below the mined height.
                    tokenQuoteRecord.setQuoteHeight(quoteHeight > tx.getBlockNumber().longValue() ? tx.getBlockNumber().longValue() : quoteHeight);
                    tokenQuoteRecord.setIndex(tokenPriceSheetView.getIndex().intValue());
                    tokenQuoteRecord.setMiner(tx.getFrom());
                    tokenQuoteRecord.setNonce(tx.getNonce().longValue());
                    tokenQuoteRecord.setPrice(new BigDecimal(tokenPriceSheetView.getPrice()));
                    tokenQuoteRecord.setNum(num);
                    tokenQuoteRecord.setLevel(tokenPriceSheetView.getLevel().intValue());

                    // The block timestamp is in seconds, so it is scaled to milliseconds for the
                    // creation time.
                    Date date = new Date(block.getTimestamp().multiply(BigInteger.valueOf(1000)).longValue());
                    tokenQuoteRecord.setGmtCreate(date);
                    TransactionReceipt transactionReceipt = Web3jHelper.getWeb3j().ethGetTransactionReceipt(tx.getHash()).send().getTransactionReceipt().get();
                    BigDecimal fee = new BigDecimal(transactionReceipt.getGasUsed()).multiply(new BigDecimal(tx.getGasPrice()).divide(Constant.UNIT_DEC18));
                    tokenQuoteRecord.setTransactionFee(fee);
                    tokenQuoteRecord.setMiningFee(nestProperties.getMiningFee());

                    // The estimate reflects chain state at repair time, not at the older block.
                    BigDecimal tokenEstimatePerBCache = getTokenEstimatePerB();
                    tokenQuoteRecord.setRewardsPerBlock(tokenEstimatePerBCache);

                    QuoteRecordExample example = new QuoteRecordExample();
                    example.or().andHeightEqualTo(tx.getBlockNumber().longValue()).andAddressEqualTo(erc20State.token.getAddress()).andLevelEqualTo(0);
                    List<QuoteRecord> sameHeightList = quoteRecordDao.selectByExample(example);
                    int sameSize = 0;
                    //贡献占比倒数
                    if (sameHeightList.size() > 1) {
                        sameSize = sameHeightList.size();
                    } else {
                        sameSize = 1;
                    }
                    tokenQuoteRecord.setSameSize(sameSize);

                    example = new QuoteRecordExample();
                    example.or().andHeightLessThan(tx.getBlockNumber().longValue()).andAddressEqualTo(erc20State.token.getAddress()).andLevelEqualTo(0);
                    example.setOrderByClause("height desc");
                    example.setLimit(1);
                    List<QuoteRecord> lastQuotes = quoteRecordDao.selectByExample(example);

                    // The gap is measured to the latest earlier level-0 token quote, or 0 when
                    // there is none.
                    tokenQuoteRecord.setBlockDiff(lastQuotes.isEmpty() ? 0 : tokenQuoteRecord.getHeight() - lastQuotes.get(0).getHeight());
                    insert(tokenQuoteRecord);

                    // The nToken backfill carries only identity, price, count, level and creation
                    // time; it gets no fee or reward fields.
                    QuoteRecord nTokenQuoteRecord = new QuoteRecord();
                    nTokenQuoteRecord.setAddress(erc20State.nToken.getAddress());
                    nTokenQuoteRecord.setTxHash(tx.getHash());
                    nTokenQuoteRecord.setHeight(tx.getBlockNumber().longValue());
                    nTokenQuoteRecord.setIndex(nTokenPriceSheetView.getIndex().intValue());
                    nTokenQuoteRecord.setMiner(tx.getFrom());
                    nTokenQuoteRecord.setNonce(tx.getNonce().longValue());
                    nTokenQuoteRecord.setPrice(new BigDecimal(nTokenPriceSheetView.getPrice()));
                    nTokenQuoteRecord.setNum(num);
                    nTokenQuoteRecord.setLevel(nTokenPriceSheetView.getLevel().intValue());
                    nTokenQuoteRecord.setGmtCreate(date);

                    insert(nTokenQuoteRecord);
                }
            }
        }
    }

    /**
     * 判断index是否存在
     */
    private boolean indexIsExists(int index, String tokenAddress) {
        // Used by repair to test whether a record already exists for an index on a contract
        // address.
        QuoteRecordExample example = new QuoteRecordExample();
        example.or().andIndexEqualTo(index).andAddressEqualTo(tokenAddress);
        example.setLimit(1);
        return quoteRecordDao.selectByExample(example).size() > 0;
    }
}
