/*
 * Each test drives one job of the program end to end: most send transactions through the node,
 * mine, wait for the program's subscriptions to write rows or send texts, then compare them with
 * receipts, node balances and worked numbers. The rest insert records through the program's
 * services or DAOs and call the job directly. Because the base class clears tables only once, each
 * test picks its rows by hash, id or the newest id, or clears the tables it needs. Fees are
 * checked as gas used times a 20 gwei gas price.
 */
package com.melnonix.ib;

import com.github.pagehelper.PageInfo;
import com.melnonix.ib.dao.CloseRecordDao;
import com.melnonix.ib.dao.TakenRecordDao;
import com.melnonix.ib.helper.WalletHelper;
import com.melnonix.ib.helper.Web3jHelper;
import com.melnonix.ib.model.CloseRecord;
import com.melnonix.ib.model.ProfitHistory;
import com.melnonix.ib.model.QuoteRecord;
import com.melnonix.ib.model.SelfRecord;
import com.melnonix.ib.model.TakenRecord;
import com.melnonix.ib.model.vo.TakenRecordVO;
import com.melnonix.ib.service.ProfitHistoryService;
import com.melnonix.ib.service.SelfRecordService;
import com.melnonix.ib.service.SystemConfigurationService;
import com.melnonix.ib.service.TakenRecordService;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.web3j.protocol.core.BatchRequest;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.utils.Numeric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test for each job the program does.
 */
class JobsTest extends ChainTest {

    /**
     * 20 gwei in ETH (20 × 10^-9); a fee is the receipt's gas used times this, matching the gas
     * price checked in the pending test.
     */
    private static final BigDecimal GWEI_20 = new BigDecimal("0.00000002");

    @Autowired
    private TakenRecordService takenRecordService;
    @Autowired
    private TakenRecordDao takenRecordDao;
    @Autowired
    private ProfitHistoryService profitHistoryService;
    @Autowired
    private CloseRecordDao closeRecordDao;
    @Autowired
    private SelfRecordService selfRecordService;
    @Autowired
    private SystemConfigurationService systemConfigurationService;

    @Test
    void pendingPost2IsSavedWithTheHeightLastRead() throws Exception {
        String hash = send(miner, post2(2000));
        // Awaited before mining, so the row must come from the pending transaction and not from a
        // block.
        Map<String, Object> row = awaitRow("select * from pending_transaction where tx_hash = ?", hash);
        mine();
        assertEquals("post2", row.get("method_id"));
        assertEquals(miner, row.get("miner"));
        // 20000000000 wei is 20 gwei, the price the node filled in because sending leaves it null.
        assertEquals(20000000000L, row.get("gas_price"));
        long height = (Long) row.get("height");
        // The height is the last block the program had read when it saw the transaction, so it
        // lies between 1 and the block that holds it.
        assertTrue(height > 0 && height <= receipt(hash).getBlockNumber().longValue());
    }

    @Test
    void postsBecomeQuotesSettledAndReportedAndClosesRecordTheirFee() throws Exception {
        // Removes earlier USDT quotes so that none comes before the ten posts below.
        jdbc.update("delete from quote_record where address = ?", USDT);
        // ten posts in a block: the sheet before the miner's is not among the ten listed, and no quote is stored before them
        List<String> ten = new ArrayList<>(List.of(miner));
        for (int i = 1; i < 10; i++) {
            // Senders 0x…01 to 0x…09, padded to 40 hex digits, join the miner's own address to
            // make ten.
            ten.add(Numeric.toHexStringWithPrefixZeroPadded(BigInteger.valueOf(i), 40));
        }
        // The first hash is the miner's, since the miner is first in the list.
        String first = postAll(ten);
        mine();
        awaitRow("select * from quote_record where tx_hash = ?", first);
        String post = postAll(List.of(miner, OTHER, THIRD));
        // Taken before mining, when the row holds the height read while the post was pending; the
        // quote must carry it as quote_height.
        Object pendingHeight = awaitRow("select height from pending_transaction where tx_hash = ?", post).get("height");
        mine();
        TransactionReceipt receipt = receipt(post);
        long height = receipt.getBlockNumber().longValue();
        Map<String, Object> token = awaitRow("select * from quote_record where tx_hash = ? and address = ?", post, USDT);
        Map<String, Object> nToken = awaitRow("select * from quote_record where tx_hash = ? and address = ?", post, NEST);
        assertEquals(height, token.get("height"));
        // 2000 × 1000000 from post2.
        assertEquals(0, new BigDecimal(2000000000L).compareTo((BigDecimal) token.get("price")));
        // 40000 × 10^18 = 4E22.
        assertEquals(0, new BigDecimal("4E22").compareTo((BigDecimal) nToken.get("price")));
        // Both rows get post2's size 30 and level 0.
        assertEquals(List.of(30, 0, 30, 0), List.of(token.get("num"), token.get("level"), nToken.get("num"), nToken.get("level")));
        assertEquals(pendingHeight, token.get("quote_height"));

        String close = send(miner, call("close", USDT, ((Number) token.get("index")).longValue()));
        mine();
        Map<String, Object> closeRecord = awaitRow("select * from close_record where tx_hash = ?", close);
        // The close record's fee is its receipt's gas used times 20 gwei.
        assertEquals(0, new BigDecimal(receipt(close).getGasUsed()).multiply(GWEI_20).compareTo((BigDecimal) closeRecord.get("transaction_fee")));

        long firstHeight = receipt(first).getBlockNumber().longValue();
        // Settlement comes later than the quote row, so this waits up to 120 s for block_diff to
        // be set and then rereads the whole row.
        Map<String, Object> settled = await(120, () -> jdbc.queryForMap("select * from quote_record where id = ?", token.get("id")).get("block_diff") == null
                ? null : jdbc.queryForMap("select * from quote_record where id = ?", token.get("id")));
        // The gap from the miner's previous post, the first batch, to this one.
        assertEquals(height - firstHeight, settled.get("block_diff"));
        Map<String, Object> firstSettled = jdbc.queryForMap("select * from quote_record where tx_hash = ? and address = ?", first, USDT);
        // The first post has no earlier stored quote, so its gap is 0.
        assertEquals(0L, firstSettled.get("block_diff"));
        assertEquals(0, new BigDecimal(receipt(first).getGasUsed()).multiply(GWEI_20).compareTo((BigDecimal) firstSettled.get("transaction_fee")));
        // Three senders posted in the same block.
        assertEquals(3, settled.get("same_size"));
        assertEquals(0, new BigDecimal(receipt.getGasUsed()).multiply(GWEI_20).compareTo((BigDecimal) settled.get("transaction_fee")));
        assertEquals(0, new BigDecimal("0.01").compareTo((BigDecimal) settled.get("mining_fee")));
        // 400 NEST a block on the stand-in, 80 % of it the miner's
        assertEquals(0, new BigDecimal(320).compareTo((BigDecimal) settled.get("rewards_per_block")));
        // 0.008 ETH a block against 0.01 + fee + 0.000744 to close: two blocks
        assertEquals(2, settled.get("guaranteed_block_interval"));
        // The report text is awaited by its height, then matched whole with the gap and the count
        // of three.
        String report = await(10, () -> dingTexts().contains("本次报价区块为" + height) ? dingTexts() : null);
        assertTrue(report.contains(miner + "本次报价区块为" + height + "，间隔" + (height - firstHeight) + "个区块（3个矿机同时报价）"));
    }

    /**
     * Posts from each sender in one batch, so that no block of the stand-in's own falls between them; gives the first's hash.
     */
    private static String postAll(List<String> senders) throws Exception {
        // All sends go in one request, so the node gets them together.
        BatchRequest batch = Web3jHelper.getWeb3j().newBatch();
        senders.forEach(sender -> batch.add(sending(sender, post2(2000))));
        // Responses come back in the order added, so index 0 is the first sender's.
        return ((EthSendTransaction) batch.send().getResponses().get(0)).getTransactionHash();
    }

    @Test
    void anotherTakeOfTheMinersQuoteIsRecordedAndTheMinersRansomLowersIt() throws Exception {
        // Sets ransom_state 1 on every taken record already stored, before this test's record is
        // made; together with the open flag set to 0, the ransom below is checked by turning the
        // flag back on.
        jdbc.update("update taken_record set ransom_state = 1");
        systemConfigurationService.updateOpenFlag(0);
        // the texts that come after the ones already received, which end where this list ends
        int received = dingTexts().length() - 1;
        Map<String, Object> taken = takenQuote();
        assertEquals(1, taken.get("bite_type"));
        // the text is sent after the balance records are written
        await(20, () -> dingTexts().substring(received).contains("USDT正在被take，体量为30"));
        // The newest token record for the miner must equal USDT's balance on the node after the
        // take.
        assertEquals(0, balanceOf(USDT, miner).compareTo(jdbc.queryForObject(
                "select account_balance from erc20_balance_record where miner_address = ? order by id desc limit 1", BigDecimal.class, miner)));

        // The miner takes 10 of the taker's new sheet, which the program must record as a ransom
        // of the taken record.
        send(miner, call("takeToken", USDT, (Long) taken.get("new_index"), 10, 2050000000L));
        mine();
        Map<String, Object> ransomRecord = awaitRow("select * from ransom_record where taken_record_id = ?", taken.get("id"));
        // the text is sent after the open flag is set
        await(20, () -> dingTexts().substring(received).contains("自动赎回USDT成功"));
        assertEquals(10, ransomRecord.get("ransom_take_num"));
        // The ransom's taken_price_id is the taker's sheet, the quote_price_id of the taken
        // record.
        assertEquals(taken.get("quote_price_id"), ransomRecord.get("taken_price_id"));
        // 30 taken minus 10 ransomed leaves 20.
        assertEquals(20, jdbc.queryForObject("select remain_take_num from taken_record where id = ?", Integer.class, taken.get("id")));
        // The ransom sets the open flag the test turned off above.
        assertTrue(systemConfigurationService.isOpen());
    }

    @Test
    void takenRecordPageShowsItsStrings() {
        QuoteRecord mine = quote(miner, USDT, 2000000000L, null);
        QuoteRecord theirs = quote(OTHER, USDT, 2100000000L, null);
        TakenRecord taken = new TakenRecord();
        taken.setBiteType((byte) 1);
        taken.setVerifyType((byte) 0);
        // The taken side is the miner's quote and the quote side OTHER's.
        taken.setTakenPriceId(mine.getId());
        taken.setQuotePriceId(theirs.getId());
        taken.setTakenNum(30);
        taken.setRemainTakeNum(30);
        takenRecordDao.insertSelective(taken);

        PageInfo<TakenRecordVO> page = takenRecordService.listTakenRecord(1, 10, (byte) 0);
        TakenRecordVO vo = page.getList().stream().filter(v -> v.getId().equals(taken.getId())).findFirst().get();
        // Bite type 1 shows as ETH to USDT and verify type 0 as USDT; a record with no ransom or
        // verify state set shows as unredeemed and unverified.
        assertEquals(List.of("ETH", "USDT", "USDT", "unredeemed", "unverified"),
                List.of(vo.getFrom(), vo.getTo(), vo.getVerifyTypeStr(), vo.getRansomStateStr(), vo.getVerifyStateStr()));
        // The view's taken address is the owner of the quote_price_id quote, OTHER, and its quote
        // address the owner of the taken_price_id quote, the miner: crossed relative to the id
        // names.
        assertEquals(List.of(OTHER, miner), List.of(vo.getTakenAddress(), vo.getQuoteAddress()));
        assertEquals(0, vo.getTakenPrice().compareTo(mine.getPrice()));
        assertEquals(0, vo.getQuotePrice().compareTo(theirs.getPrice()));
        assertFalse(vo.getTakenTimeStr().isEmpty());
    }

    @Test
    void profitOfTheDayIsSavedAndListedNewestFirst() {
        // Empties every table the profit job reads, so only the rows below count.
        for (String table : List.of("quote_record", "close_record", "self_record", "price_monitor")) {
            jdbc.update("delete from " + table);
        }
        QuoteRecord quote = quote(miner, USDT, 2000000000L, null);
        quote.setMiningFee(new BigDecimal("0.01"));
        quote.setTransactionFee(new BigDecimal("0.002"));
        quote.setRewardsPerBlock(new BigDecimal(30));
        quote.setBlockDiff(1L);
        quote.setSameSize(3);
        quoteRecordService.update(quote);
        CloseRecord close = new CloseRecord();
        close.setMiner(miner);
        close.setTransactionFee(new BigDecimal("0.001"));
        closeRecordDao.insertSelective(close);
        SelfRecord self = new SelfRecord();
        self.setMiner(miner);
        self.setTransactionFee(new BigDecimal("0.0005"));
        selfRecordService.insert(self);
        // Two NEST prices; the asserted average price 0.00002 is the reciprocal of 50000, the mean
        // of these two.
        jdbc.update("insert into price_monitor (coin_symbol, price) values (?, 40000), (?, 60000)", NEST, NEST);

        // Run twice so there are two rows and list's order can be checked.
        profitHistoryService.saveProfitHistory();
        profitHistoryService.saveProfitHistory();

        List<ProfitHistory> page = profitHistoryService.list(1, 10).getList();
        assertTrue(page.get(0).getId() > page.get(1).getId());
        ProfitHistory profit = page.get(0);
        BigDecimal output = new BigDecimal("9.99999999999999999");
        // The sum of the four fees set above: 0.01 + 0.002 + 0.001 + 0.0005 = 0.0135.
        BigDecimal consume = new BigDecimal("0.0135");
        assertEquals(0, output.compareTo(profit.getOutput()));
        assertEquals(0, consume.compareTo(profit.getConsume()));
        assertEquals(0, new BigDecimal("0.00002").compareTo(profit.getAveragePrice()));
        // Cost is consume over output to 10 places, rounded up.
        assertEquals(0, consume.divide(output, 10, RoundingMode.UP).compareTo(profit.getCost()));
        // stored to 18 places
        assertEquals(0, output.multiply(new BigDecimal("0.00002")).subtract(consume).setScale(18, RoundingMode.HALF_UP).compareTo(profit.getProfit()));
    }

    @Test
    void balanceSnapshotRecordsTheNodesBalances() throws Exception {
        // Writes ETH and token balance records from the node and sends an overview text.
        takenRecordService.saveBalance(WalletHelper.getWallet());
        BigInteger eth = Web3jHelper.getWeb3j().ethGetBalance(miner, DefaultBlockParameterName.LATEST).send().getBalance();
        assertEquals(0, new BigDecimal(eth).compareTo(jdbc.queryForObject(
                "select account_balance from eth_balance_record where miner_address = ? order by id desc limit 1", BigDecimal.class, miner)));
        // The two newest token records: NEST's is the newest, USDT's the one before it.
        List<BigDecimal> tokens = jdbc.queryForList("select account_balance from erc20_balance_record where miner_address = ? order by id desc limit 2",
                BigDecimal.class, miner);
        assertEquals(0, balanceOf(NEST, miner).compareTo(tokens.get(0)));
        assertEquals(0, balanceOf(USDT, miner).compareTo(tokens.get(1)));
        // The text gives ETH as wei over 10^18, without trailing zeros or exponent.
        assertTrue(dingTexts().contains("账户总览：ETH=" + new BigDecimal(eth).divide(BigDecimal.TEN.pow(18)).stripTrailingZeros().toPlainString()));
    }

    @Test
    void openFlagIsSetAndRead() {
        systemConfigurationService.updateOpenFlag(1);
        assertTrue(systemConfigurationService.isOpen());
        systemConfigurationService.updateOpenFlag(0);
        assertFalse(systemConfigurationService.isOpen());
    }
}
