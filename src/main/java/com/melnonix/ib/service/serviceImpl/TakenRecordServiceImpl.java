/*
 * Turns observed take transactions into database records and alert messages, and snapshots the
 * wallet's balances. dealTakenRecord picks out two function selectors, decodes the call into a
 * TakeOrderView and splits by sender. A take sent by another address on one of this wallet's
 * quotes becomes a TakenRecord. A take sent by this wallet is matched against open TakenRecords
 * through ransomTaken and getUnRansomRecord. Both paths find the new quote the take produced by
 * scanning price sheets, store it as a QuoteRecord, refresh balances through WalletHelper, write
 * ETH and ERC20 balance rows and send a timestamped summary through DingTalkUtil.
 */
package com.melnonix.ib.service.serviceImpl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melnonix.ib.constant.BiteType;
import com.melnonix.ib.constant.ERC20Type;
import com.melnonix.ib.constant.OperationType;
import com.melnonix.ib.constant.VerifyType;
import com.melnonix.ib.contract.PriceSheetView;
import com.melnonix.ib.contract.TakeOrderView;
import com.melnonix.ib.dao.TakenRecordDao;
import com.melnonix.ib.helper.WalletHelper;
import com.melnonix.ib.model.Erc20BalanceRecord;
import com.melnonix.ib.model.EthBalanceRecord;
import com.melnonix.ib.model.ManualTakeRecord;
import com.melnonix.ib.model.QuoteRecord;
import com.melnonix.ib.model.RansomRecord;
import com.melnonix.ib.model.TakenRecord;
import com.melnonix.ib.model.TakenRecordExample;
import com.melnonix.ib.model.Wallet;
import com.melnonix.ib.model.vo.TakenRecordVO;
import com.melnonix.ib.service.Erc20BalanceRecordService;
import com.melnonix.ib.service.EthBalanceRecordService;
import com.melnonix.ib.service.ManualTakeRecordService;
import com.melnonix.ib.service.QuoteRecordService;
import com.melnonix.ib.service.RansomRecordService;
import com.melnonix.ib.service.SystemConfigurationService;
import com.melnonix.ib.service.TakenRecordService;
import com.melnonix.ib.state.Erc20State;
import com.melnonix.ib.state.VerifyState;
import com.melnonix.ib.utils.DingTalkUtil;
import com.melnonix.ib.utils.EthClient;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.Utils;
import org.web3j.abi.datatypes.Type;
import org.web3j.protocol.core.methods.response.Transaction;

/**
 * Spring bean whose public methods each run in one transaction. The quote, taken, ransom,
 * manual-take and balance rows written during a call roll back together if a runtime exception
 * escapes, but a message already sent is not undone.
 */
@Service
@Transactional
public class TakenRecordServiceImpl implements TakenRecordService {

    private static final Logger log = LoggerFactory.getLogger(TakenRecordServiceImpl.class);

    /**
     * Source of on-chain price sheets, read through list to locate the sheet a take transaction
     * created.
     */
    @Autowired
    private EthClient ethClient;

    /**
     * Holds the token and nToken addresses, symbols and decimal divisors that decide the verify
     * type of a take and scale prices and balances.
     */
    @Autowired
    private Erc20State erc20State;

    /**
     * Supplies the sheet scan depth for this wallet's own takes and the two flags that aseetIsNull
     * combines.
     */
    @Autowired
    private VerifyState verifyState;

    @Autowired
    private TakenRecordDao takenRecordDao;

    /**
     * Manual take rows are looked up by transaction hash and marked done once their take is seen
     * on chain.
     */
    @Autowired
    private ManualTakeRecordService manualTakeRecordService;

    @Autowired
    private QuoteRecordService quoteRecordService;

    @Autowired
    private RansomRecordService ransomRecordService;

    /**
     * Its open flag is set to 1 after every recorded ransom.
     */
    @Autowired
    private SystemConfigurationService configurationService;

    /**
     * updateBalance refreshes the wallet's amounts; a false result makes each caller here stop
     * before writing balance rows or sending a message.
     */
    @Autowired
    private WalletHelper walletHelper;

    @Autowired
    private EthBalanceRecordService ethBalanceRecordService;

    @Autowired
    private Erc20BalanceRecordService erc20BalanceRecordService;

    /**
     * Handles one transaction. It returns quietly when no wallet is loaded or the selector is
     * neither handled one. The input must hold at least ten characters, or substring throws.
     */
    @Override
    public void dealTakenRecord(Transaction tx) {

        // A null wallet means no account is configured, so nothing can be told apart as own or
        // foreign.
        Wallet wallet = WalletHelper.getWallet();
        if (wallet == null) {
            return;
        }

        // The first ten characters are the 0x prefix plus the four-byte function selector;
        // comparisons against it ignore case.
        String methodId = tx.getInput().substring(0, 10);
        // Only these two selectors are handled. Throughout this class the first maps to TAKE_ETH
        // and the second to TAKE_TOKEN.
        if (methodId.equalsIgnoreCase("0xce5beaa5") ||
                methodId.equalsIgnoreCase("0xe866a234")) {
            log.info("--------------------------------dealTakenRecord--------------------------------");
            // Everything after the selector is ABI-decoded as a single TakeOrderView tuple, so the
            // list holds at most that one value.
            List<Type> list = FunctionReturnDecoder.decode(tx.getInput().substring(10), Utils.convert(Arrays.asList(new TypeReference<TakeOrderView>() {
            })));
            TakeOrderView takeOrderView = (TakeOrderView) (!list.isEmpty() ? list.get(0) : null);
            // Starts empty, so a token address matching neither token nor nToken leaves the loops
            // below with nothing to visit and the method writes nothing.
            List<PriceSheetView> sheetPubList = new ArrayList<>();
            // Sender differs from this wallet, so someone else took an order; only takes of this
            // wallet's own quotes are recorded below.
            if (!tx.getFrom().equalsIgnoreCase(wallet.getCredentials().getAddress())) {
                //他人发起的吃单（记录被吃消息）
                TakenRecord takenRecord = new TakenRecord();
                takenRecord.setBiteType(
                        methodId.equalsIgnoreCase("0xce5beaa5")
                        ? BiteType.TAKE_ETH.getKey().byteValue()
                        : BiteType.TAKE_TOKEN.getKey().byteValue());
                // Taken and remaining counts start equal, so later ransoms can subtract from the
                // remaining count.
                takenRecord.setTakenNum(takeOrderView.getTakeNum().intValue());
                takenRecord.setRemainTakeNum(takeOrderView.getTakeNum().intValue());
                // Verify type comes from the token address, and the matching token's sheets are
                // fetched with BigInteger.TEN as the bound, while the own-take path bounds the
                // scan with verifyState.getMaxFindNum().
                if (takeOrderView.getTokenAddress().getValue()
                        .equalsIgnoreCase(erc20State.token.getAddress())) {
                    takenRecord.setVerifyType(VerifyType.VERIFY_TOKEN.getKey().byteValue());
                    sheetPubList = ethClient.list(erc20State.token.getAddress(), BigInteger.ZERO, BigInteger.TEN, BigInteger.ZERO);
                } else if (takeOrderView.getTokenAddress().getValue()
                        .equalsIgnoreCase(erc20State.nToken.getAddress())) {
                    takenRecord.setVerifyType(VerifyType.VERIFY_NTOKEN.getKey().byteValue());
                    sheetPubList = ethClient.list(erc20State.nToken.getAddress(), BigInteger.ZERO, BigInteger.TEN, BigInteger.ZERO);
                }

                // Looks for the sheet this take created: same block height as the transaction,
                // same miner as its sender, and same price. Both prices are divided by the token's
                // getDecPowTen() and rounded half-up to four places. For example, a divisor of
                // 1000 turns 1234567 into 1234.567 and then 1234.5670, so raw values that differ
                // only below the fourth decimal compare equal. divide without a MathContext is
                // exact and throws ArithmeticException if the quotient does not terminate.
                for (PriceSheetView priceSheetView : sheetPubList) {
                    BigDecimal price = new BigDecimal(takeOrderView.getNewTokenAmountPerEth())
                            .divide(takenRecord.getVerifyType().equals(VerifyType.VERIFY_TOKEN.getKey().byteValue()) ? erc20State.token.getDecPowTen() : erc20State.nToken.getDecPowTen())
                            .setScale(4, RoundingMode.HALF_UP);
                    BigDecimal sheetPrice = new BigDecimal(priceSheetView.getPrice())
                            .divide(takenRecord.getVerifyType().equals(VerifyType.VERIFY_TOKEN.getKey().byteValue()) ? erc20State.token.getDecPowTen() : erc20State.nToken.getDecPowTen())
                            .setScale(4, RoundingMode.HALF_UP);
                    // The first sheet meeting all three tests is used, and the method returns
                    // after it whether or not anything else is written.
                    if (priceSheetView.getHeight().compareTo(tx.getBlockNumber()) == 0 &&
                            price.compareTo(sheetPrice) == 0 &&
                            priceSheetView.getMiner().getValue().equalsIgnoreCase(tx.getFrom())) {
                        //记录吃单产生的新报价
                        QuoteRecord quoteRecord = new QuoteRecord();
                        // The address is stored lowercased, and the same lowercased value is used
                        // for the getQuote lookup below.
                        quoteRecord.setAddress(takeOrderView.getTokenAddress().getValue().toLowerCase());
                        quoteRecord.setTxHash(tx.getHash());
                        quoteRecord.setHeight(tx.getBlockNumber().longValue());
                        quoteRecord.setIndex(priceSheetView.getIndex().intValue());
                        quoteRecord.setMiner(tx.getFrom());
                        // The stored price is the raw sheet value, not the four-place scaled value
                        // used for matching.
                        quoteRecord.setPrice(new BigDecimal(priceSheetView.getPrice()));
                        quoteRecord.setNum(takeOrderView.getTakeNum().intValue());
                        quoteRecord.setLevel(priceSheetView.getLevel().intValue());
                        // The new quote is stored even when the taken quote turns out not to
                        // belong to this wallet.
                        quoteRecordService.insert(quoteRecord);
                        // Finds the quote that was taken, by the take's sheet index and the token
                        // address.
                        QuoteRecord takenQuoteRecord = quoteRecordService.getQuote(takeOrderView.getIndex(), quoteRecord.getAddress());
                        // Only when the taken quote was mined by this wallet is a TakenRecord
                        // written, balances recorded and a message sent.
                        if (takenQuoteRecord != null && takenQuoteRecord.getMiner().equalsIgnoreCase(wallet.getCredentials().getAddress())) {
                            takenRecord.setTakenPriceId(takenQuoteRecord.getId());
                            takenRecord.setQuotePriceId(quoteRecord.getId());
                            takenRecord.setTakenNum(quoteRecord.getNum());
                            takenRecord.setRemainTakeNum(quoteRecord.getNum());
                            // The record links the taken quote and the taker's new quote.
                            takenRecordDao.insertSelective(takenRecord);
                            String message = "";
                            // If the balance refresh fails, the quote and TakenRecord rows stay
                            // written but no balance rows or message follow.
                            if (!walletHelper.updateBalance(wallet, true)) {
                                return;
                            }

                            Wallet.Asset total = wallet.getTotal();
                            // A true result also stops here, after the TakenRecord insert.
                            if (this.aseetIsNull(total)) {
                                return;
                            }

                            //记录eth_balance余额
                            EthBalanceRecord ethBalanceRecord = new EthBalanceRecord();
                            // The ETH balance is stored in raw units, while the message below
                            // shows scaled units.
                            ethBalanceRecord.setAccountBalance(new BigDecimal(total.getEthAmount()));
                            ethBalanceRecord.setMinerAddress(wallet.getCredentials().getAddress());
                            ethBalanceRecordService.insert(ethBalanceRecord);

                            //记录token/ntoken_balance余额
                            Erc20BalanceRecord erc20BalanceRecord = new Erc20BalanceRecord();
                            // The ERC20 balance row carries the lowercased address of the take's
                            // token.
                            erc20BalanceRecord.setAddress(quoteRecord.getAddress());
                            erc20BalanceRecord.setMinerAddress(wallet.getCredentials().getAddress());
                            // For ETH takes only the message is built, and no ERC20 balance row is
                            // inserted.
                            if (takenRecord.getBiteType().equals(BiteType.TAKE_ETH.getKey().byteValue())) {
                                message = "ETH被take，体量为" + takenRecord.getTakenNum()
                                        + "，验证币种为"
                                        + (quoteRecord.getAddress().equalsIgnoreCase(erc20State.token.getAddress())
                                                ? erc20State.token.getSymbol() : erc20State.nToken.getSymbol())
                                        + "，被take的报价为"
                                        + takenQuoteRecord.getPrice()
                                        + "，新报价为"
                                        + quoteRecord.getPrice();
                            } else {
                                // For token takes, the taken quote's address picks the balance
                                // amount and symbol. If it matches neither, the message stays
                                // empty and the row is inserted without a balance.
                                if (takenQuoteRecord.getAddress().equalsIgnoreCase(erc20State.token.getAddress())) {
                                    message = erc20State.token.getSymbol() + "正在被take，体量为" + takenRecord.getTakenNum()
                                            + "，验证币种为"
                                            + (quoteRecord.getAddress().equalsIgnoreCase(erc20State.token.getAddress())
                                                    ? erc20State.token.getSymbol() : erc20State.nToken.getSymbol())
                                            + "，被take的报价为"
                                            + takenQuoteRecord.getPrice()
                                            + "，新报价为"
                                            + quoteRecord.getPrice();
                                    erc20BalanceRecord.setAccountBalance(new BigDecimal(total.getTokenAmount()));
                                } else if (takenQuoteRecord.getAddress().equalsIgnoreCase(erc20State.nToken.getAddress())) {
                                    message = erc20State.nToken.getSymbol() + "正在被take，体量为" + takenRecord.getTakenNum()
                                            + "，验证币种为"
                                            + (quoteRecord.getAddress().equalsIgnoreCase(erc20State.token.getAddress())
                                                    ? erc20State.token.getSymbol() : erc20State.nToken.getSymbol())
                                            + "，被take的报价为"
                                            + takenQuoteRecord.getPrice()
                                            + "，新报价为"
                                            + quoteRecord.getPrice();
                                    erc20BalanceRecord.setAccountBalance(new BigDecimal(total.getnTokenAmount()));
                                }
                                erc20BalanceRecordService.insert(erc20BalanceRecord);
                            }
                            // Appends the account overview in scaled units, with trailing zeros
                            // stripped and plain notation, so 1.5000 prints as 1.5 and 1E+1 as 10.
                            message = message
                                    + "（账户总览：ETH="
                                    + total.getEthAmountUnit().stripTrailingZeros().toPlainString()
                                    + "，"
                                    + erc20State.token.getSymbol()
                                    + "="
                                    + total.getTokenAmountUnit(erc20State.token.getDecPowTen()).stripTrailingZeros().toPlainString()
                                    + "，"
                                    + erc20State.nToken.getSymbol()
                                    + "="
                                    + total.getNtokenAmountUnit(erc20State.nToken.getDecPowTen()).stripTrailingZeros().toPlainString()
                                    + "）";
                            // Prefixes a local timestamp before the message is sent and logged.
                            message = getTimeStr(new Date()) + " -- " + message;
                            DingTalkUtil.sendDingMsg(message);
                            log.warn(message);
                        }
                        return;
                    }
                }
                // Reached when no fetched sheet matched the take.
                return;
            }
            //自己发起的吃单（记录赎回消息）
            RansomRecord ransomRecord = new RansomRecord();
            ransomRecord.setBiteType(methodId.equalsIgnoreCase("0xce5beaa5") ? BiteType.TAKE_ETH.getKey().byteValue() : BiteType.TAKE_TOKEN.getKey().byteValue());
            ransomRecord.setRansomTakeNum(takeOrderView.getTakeNum().intValue());
            if (takeOrderView.getTokenAddress().getValue()
                    .equalsIgnoreCase(erc20State.token.getAddress())) {
                ransomRecord.setVerifyType(VerifyType.VERIFY_TOKEN.getKey().byteValue());
                // Scans up to verifyState.getMaxFindNum() sheets instead of the fixed bound used
                // for foreign takes.
                sheetPubList = ethClient.list(erc20State.token.getAddress(), BigInteger.ZERO, verifyState.getMaxFindNum(), BigInteger.ZERO);
            } else if (takeOrderView.getTokenAddress().getValue()
                    .equalsIgnoreCase(erc20State.nToken.getAddress())) {
                ransomRecord.setVerifyType(VerifyType.VERIFY_NTOKEN.getKey().byteValue());
                sheetPubList = ethClient.list(erc20State.nToken.getAddress(), BigInteger.ZERO, verifyState.getMaxFindNum(), BigInteger.ZERO);
            }
            // Uses the same height, sender and four-place price match as the foreign-take loop.
            for (PriceSheetView priceSheetView : sheetPubList) {
                BigDecimal price = new BigDecimal(takeOrderView.getNewTokenAmountPerEth())
                        .divide(ransomRecord.getVerifyType().equals(VerifyType.VERIFY_TOKEN.getKey().byteValue()) ? erc20State.token.getDecPowTen() : erc20State.nToken.getDecPowTen())
                        .setScale(4, RoundingMode.HALF_UP);
                BigDecimal sheetPrice = new BigDecimal(priceSheetView.getPrice())
                        .divide(ransomRecord.getVerifyType().equals(VerifyType.VERIFY_TOKEN.getKey().byteValue()) ? erc20State.token.getDecPowTen() : erc20State.nToken.getDecPowTen())
                        .setScale(4, RoundingMode.HALF_UP);
                if (priceSheetView.getHeight().compareTo(tx.getBlockNumber()) == 0 && price.compareTo(sheetPrice) == 0 && priceSheetView.getMiner().getValue().equalsIgnoreCase(tx.getFrom())) {
                    //记录吃单产生的新报价
                    QuoteRecord quoteRecord = new QuoteRecord();
                    quoteRecord.setAddress(takeOrderView.getTokenAddress().getValue().toLowerCase());
                    quoteRecord.setTxHash(tx.getHash());
                    quoteRecord.setHeight(tx.getBlockNumber().longValue());
                    quoteRecord.setIndex(priceSheetView.getIndex().intValue());
                    quoteRecord.setMiner(tx.getFrom());
                    quoteRecord.setPrice(new BigDecimal(priceSheetView.getPrice()));
                    quoteRecord.setNum(takeOrderView.getTakeNum().intValue());
                    quoteRecord.setLevel(priceSheetView.getLevel().intValue());
                    quoteRecordService.insert(quoteRecord);
                    // The taken quote may be null when it was never stored.
                    QuoteRecord takenQuoteRecord = quoteRecordService.getQuote(takeOrderView.getIndex(), quoteRecord.getAddress());

                    // 更新手动吃单记录
                    ManualTakeRecord manualTakeRecord = manualTakeRecordService.getOneByTxHash(tx.getHash());
                    if (null != manualTakeRecord) {
                        manualTakeRecord.setQuotePriceId(quoteRecord.getId());
                        manualTakeRecord.setTakenPriceId(takenQuoteRecord != null ? takenQuoteRecord.getId() : null);
                        manualTakeRecord.setTakeState((byte) 1);

                        manualTakeRecordService.update(manualTakeRecord);

                    }

                    // A ransom is recorded only when the taken quote exists and belongs to another
                    // miner.
                    if (takenQuoteRecord != null && !takenQuoteRecord.getMiner().equalsIgnoreCase(wallet.getCredentials().getAddress())) {
                        ransomRecord.setQuotePriceId(quoteRecord.getId());
                        // With a manual row, ransomTaken runs only if its operation type is
                        // RANSOM. The method then returns either way, so the automatic call below
                        // runs only for takes with no manual row.
                        if (null != manualTakeRecord) {
                            manualTakeRecord.setQuotePriceId(quoteRecord.getId());
                            manualTakeRecord.setTakenPriceId(takenQuoteRecord.getId());
                            manualTakeRecord.setTakeState((byte) 1);
                            manualTakeRecordService.update(manualTakeRecord);
                            // 是否为赎回
                            if (manualTakeRecord.getOperationType().byteValue()
                                    == OperationType.RANSOM.getKey().byteValue()) {
                                ransomRecord.setTakenPriceId(takenQuoteRecord.getId());
                                //记录赎回消息
                                ransomTaken(methodId, takeOrderView, ransomRecord, wallet, true);
                            }
                            return;
                        }

                        // Automatic take: recorded as a ransom with isManual false.
                        ransomRecord.setTakenPriceId(takenQuoteRecord.getId());
                        //记录赎回消息
                        ransomTaken(methodId, takeOrderView, ransomRecord, wallet, false);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Returns one page of TakenRecordVO rows, newest first by t1.gmt_create. PageHelper.startPage
     * applies only to the next query on this thread, so getList must follow it directly.
     * ransomState is passed through to getList as its filter, and PageInfo wraps the page with its
     * totals.
     */
    @Override
    public PageInfo<TakenRecordVO> listTakenRecord(int pageNum, int pageSize, byte ransomState) {

        PageHelper.startPage(pageNum, pageSize).setOrderBy("t1.gmt_create desc");
        List<TakenRecordVO> list = takenRecordDao.getList(ransomState);
        PageInfo<TakenRecordVO> pageInfo = new PageInfo<>(list);
        return pageInfo;
    }

    /**
     * Settles a ransom against the best open TakenRecord. Its remaining count drops by this take's
     * count, clamped at zero. For example, remaining 3 and take 2 leaves 1 open, while remaining 2
     * and take 2 gives 0, sets ransomState to 1 and stamps gmtModified. When no open record
     * matches, nothing is written, not even the RansomRecord.
     */
    private void ransomTaken(String methodId, TakeOrderView takeOrderView, RansomRecord ransomRecord, Wallet wallet, boolean isManual) {

        TakenRecord takenRecord = this.getUnRansomRecord(methodId, takeOrderView);

        if (takenRecord != null) {
            takenRecord.setRemainTakeNum(takenRecord.getRemainTakeNum() - takeOrderView.getTakeNum().intValue());
            if (takenRecord.getRemainTakeNum() < 0) {
                takenRecord.setRemainTakeNum(0);
            }
            if (takenRecord.getRemainTakeNum() == 0) {
                takenRecord.setGmtModified(new Date());
                takenRecord.setRansomState((byte) 1);
            }
            takenRecordDao.updateByPrimaryKeySelective(takenRecord);
            // The ransom row is linked to the TakenRecord it settles before being inserted.
            ransomRecord.setTakenRecordId(takenRecord.getId());
            ransomRecordService.insert(ransomRecord);
            configurationService.updateOpenFlag(1);
            //更新eth/erc20的余额记录
            if (!walletHelper.updateBalance(wallet, true)) {
                return;
            }

            Wallet.Asset total = wallet.getTotal();

            // The stored taken quote supplies the price shown as taken and, for token takes, the
            // type name through ERC20Type.getVerifyType.
            QuoteRecord quoteRecord = quoteRecordService.selectById(takenRecord.getTakenPriceId());
            String takeType = "";
            if (BiteType.TAKE_ETH.getKey().byteValue() == takenRecord.getBiteType().byteValue()) {
                takeType = "ETH";
            } else {
                takeType = ERC20Type.getVerifyType(quoteRecord.getAddress()).getERC20TypeDesc();
            }
            //赎回被吃订单，原takeToken的价格
            QuoteRecord otherNewQuote = quoteRecordService.getQuote(takeOrderView.getIndex(), takeOrderView.getTokenAddress().getValue());
            // The new quote figure is the raw newTokenAmountPerEth, unlike the scaled amounts in
            // the overview.
            String message = (isManual ? "手动" : "自动") + "赎回" + takeType + "成功，被take的报价为" + quoteRecord.getPrice()
                    + "，对方新报价为" + otherNewQuote.getPrice()
                    + "，新报价为" + takeOrderView.getNewTokenAmountPerEth()
                    + "（账户总览：ETH="
                    + total.getEthAmountUnit().stripTrailingZeros().toPlainString()
                    + "，"
                    + erc20State.token.getSymbol()
                    + "="
                    + total.getTokenAmountUnit(erc20State.token.getDecPowTen()).stripTrailingZeros().toPlainString()
                    + "，"
                    + erc20State.nToken.getSymbol()
                    + "="
                    + total.getNtokenAmountUnit(erc20State.nToken.getDecPowTen()).stripTrailingZeros().toPlainString()
                    + "）";
            message = getTimeStr(new Date())+" -- "+message;
            DingTalkUtil.sendDingMsg(message);
            log.info(message);

            //记录eth_balance余额
            String minerAddress = wallet.getCredentials().getAddress();
            EthBalanceRecord ethBalanceRecord = new EthBalanceRecord();
            ethBalanceRecord.setMinerAddress(minerAddress);
            ethBalanceRecord.setAccountBalance(new BigDecimal(total.getEthAmount()));
            ethBalanceRecordService.insert(ethBalanceRecord);

            //记录token/ntoken_balance余额
            Erc20BalanceRecord erc20BalanceRecord = new Erc20BalanceRecord();
            erc20BalanceRecord.setAddress(takeOrderView.getTokenAddress().getValue().toLowerCase());
            erc20BalanceRecord.setMinerAddress(minerAddress);
            // The ERC20 balance follows the ransom's verify type: token amount for VERIFY_TOKEN,
            // otherwise the nToken amount.
            if (ransomRecord.getVerifyType().equals(VerifyType.VERIFY_TOKEN.getKey().byteValue())) {
                erc20BalanceRecord.setAccountBalance(new BigDecimal(total.getTokenAmount()));
            } else {
                erc20BalanceRecord.setAccountBalance(new BigDecimal(total.getnTokenAmount()));
            }
            erc20BalanceRecordService.insert(erc20BalanceRecord);
        }

    }

    /**
     * 获取时间
     *
     * @param date 时间
     * @return 时间字符串
     */
    private String getTimeStr(Date date) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe. It formats in the
        // JVM's default time zone.
        SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(date);
    }

    /**
     * 获取未赎回记录
     */
    private TakenRecord getUnRansomRecord(String methodId, TakeOrderView takeOrderView) {
        TakenRecord takenRecord = null;
        TakenRecordExample example = new TakenRecordExample();
        example.or()
                .andRemainTakeNumGreaterThanOrEqualTo(takeOrderView.getTakeNum().intValue())
                .andVerifyTypeEqualTo(takeOrderView.getTokenAddress().getValue()
                        .equalsIgnoreCase(erc20State.token.getAddress())
                        ? VerifyType.VERIFY_TOKEN.getKey().byteValue() : VerifyType.VERIFY_NTOKEN.getKey().byteValue())
                .andBiteTypeEqualTo(methodId.equalsIgnoreCase("0xce5beaa5")
                        ? BiteType.TAKE_ETH.getKey().byteValue() : BiteType.TAKE_TOKEN.getKey().byteValue())
                .andRansomStateEqualTo((byte) 0);
        List<TakenRecord> takenRecordList = takenRecordDao.selectByExample(example);
        if (!takenRecordList.isEmpty()) {
            List<Long> takenQuoteRecordIds = takenRecordList.stream().map(TakenRecord::getTakenPriceId).collect(Collectors.toList());
            QuoteRecord quoteRecord = quoteRecordService.getClosestQuote(methodId, takenQuoteRecordIds);
            takenRecord = takenRecordList.stream().filter(x -> x.getTakenPriceId().equals(quoteRecord.getId())).findFirst().get();
        }
        return takenRecord;
    }

    /**
     * 资产为空时返回true
     *
     * @param asset
     */
    private boolean aseetIsNull(Wallet.Asset asset) {
        if (asset.isNull(verifyState.isBiteNtoken() && verifyState.isMustPost2())) {
            return true;
        }
        return false;
    }

    @Override
    public void saveBalance(Wallet wallet) {
        if (!walletHelper.updateBalance(wallet, true)) {
            return;
        }
        // 记录eth
        String minerAddress = wallet.getCredentials().getAddress();
        Wallet.Asset total = wallet.getTotal();
        EthBalanceRecord ethBalanceRecord = new EthBalanceRecord();
        ethBalanceRecord.setMinerAddress(minerAddress);
        ethBalanceRecord.setAccountBalance(new BigDecimal(total.getEthAmount()));
        ethBalanceRecordService.insert(ethBalanceRecord);
        // 记录token
        Erc20BalanceRecord tokenBalanceRecord = new Erc20BalanceRecord();
        tokenBalanceRecord.setAddress(erc20State.token.getAddress());
        tokenBalanceRecord.setMinerAddress(minerAddress);
        tokenBalanceRecord.setAccountBalance(new BigDecimal(total.getTokenAmount()));
        erc20BalanceRecordService.insert(tokenBalanceRecord);
        // 记录nToken
        Erc20BalanceRecord nTokenBalanceRecord = new Erc20BalanceRecord();
        nTokenBalanceRecord.setAddress(erc20State.nToken.getAddress());
        nTokenBalanceRecord.setMinerAddress(minerAddress);
        nTokenBalanceRecord.setAccountBalance(new BigDecimal(total.getnTokenAmount()));
        erc20BalanceRecordService.insert(nTokenBalanceRecord);
        String message = "账户总览：ETH="
                + total.getEthAmountUnit().stripTrailingZeros().toPlainString()
                + "，"
                + erc20State.token.getSymbol()
                + "="
                + total.getTokenAmountUnit(erc20State.token.getDecPowTen()).stripTrailingZeros().toPlainString()
                + "，"
                + erc20State.nToken.getSymbol()
                + "="
                + total.getNtokenAmountUnit(erc20State.nToken.getDecPowTen()).stripTrailingZeros().toPlainString();
        message = getTimeStr(new Date())+" -- "+message;
        DingTalkUtil.sendDingMsg(message);

    }

    @Override
    public int update(TakenRecord takenRecord) {
        return takenRecordDao.updateByPrimaryKeySelective(takenRecord);
    }

}
