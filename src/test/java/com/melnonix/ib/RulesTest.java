/*
 * Checks the rules the jobs depend on by calling services directly: pending heights, which quote
 * is closest, quote lookups, selective updates and the break-even block count. Tests that need the
 * chain send, mine and await rows through the base-class helpers, including manual takes matched
 * to their record by hash and a malformed transaction that must not stop later handling. SOMEONE
 * and fresh token addresses keep each test's rows apart from rows other tests left behind.
 */
package com.melnonix.ib;

import com.melnonix.ib.model.ManualTakeRecord;
import com.melnonix.ib.model.QuoteRecord;
import com.melnonix.ib.model.RansomRecord;
import com.melnonix.ib.service.ManualTakeRecordService;
import com.melnonix.ib.service.PendingTransactionService;
import com.melnonix.ib.service.RansomRecordService;
import com.melnonix.ib.service.serviceImpl.QuoteRecordServiceImpl;
import com.melnonix.ib.state.VerifyState;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.web3j.protocol.core.methods.response.Transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules that the jobs rest on.
 */
class RulesTest extends ChainTest {

    /**
     * Used only in this class, so rows with this miner come from these tests.
     */
    private static final String SOMEONE = "0x4444444444444444444444444444444444444444";

    @Autowired
    private PendingTransactionService pendingTransactionService;
    @Autowired
    private QuoteRecordServiceImpl quoteRecordServiceImpl;
    @Autowired
    private ManualTakeRecordService manualTakeRecordService;
    @Autowired
    private RansomRecordService ransomRecordService;
    @Autowired
    private VerifyState verifyState;

    @Test
    void theEarliestPendingHeightOfAMinerAndNonceIsTheQuoteHeight() throws Exception {
        // The quote's miner and nonce 7 tie it to the pending transactions saved below.
        QuoteRecord quote = quote(SOMEONE, USDT, 1, null);
        quote.setNonce(7L);
        quoteRecordService.update(quote);
        Transaction tx = new Transaction();
        tx.setFrom(SOMEONE);
        // Nonce 7 in hex, matching the quote's nonce.
        tx.setNonce("0x7");
        tx.setGasPrice("0x1");
        tx.setInput(post2(2000));
        // Two hand-made hashes, one per save, for the same miner and nonce.
        tx.setHash("0x01");
        pendingTransactionService.savePendingTx(tx);
        long first = jdbc.queryForObject("select height from pending_transaction where tx_hash = '0x01'", Long.class);
        mine();
        // Waits until the program has read a block past the first height, so the second save is
        // made at a higher height.
        await(10, () -> verifyState.getCurrentBlockNumber().longValue() > first);
        tx.setHash("0x02");
        pendingTransactionService.savePendingTx(tx);

        // The earlier of the two heights is kept for the miner and nonce.
        assertEquals(first, pendingTransactionService.getQuoteHeight(SOMEONE, BigInteger.valueOf(7)));
        // Saving the pending transaction also set the quote height on the quote with that miner
        // and nonce.
        assertEquals(first, quoteRecordService.selectById(quote.getId()).getQuoteHeight());
    }

    @Test
    void theClosestQuoteIsTheHighestPriceForTakeEthAndTheLowestOtherwise() {
        // Prices 1, 3, 2 in that order, so neither pick follows insertion order.
        List<Long> ids = List.of(quote(SOMEONE, USDT, 1, null).getId(), quote(SOMEONE, USDT, 3, null).getId(), quote(SOMEONE, USDT, 2, null).getId());
        // One method id picks the highest price, 3, and the other the lowest, 1.
        assertEquals(0, BigDecimal.valueOf(3).compareTo(quoteRecordService.getClosestQuote("0xce5beaa5", ids).getPrice()));
        assertEquals(0, BigDecimal.ONE.compareTo(quoteRecordService.getClosestQuote("0xe866a234", ids).getPrice()));
    }

    @Test
    void quoteQueriesFindByIndexMinerIdsAndEstimate() {
        // A token address no other test uses, so only this test's three quotes match.
        String token = "0x5555555555555555555555555555555555555555";
        QuoteRecord low = quote(SOMEONE, token, 1, 1001);
        QuoteRecord high = quote(SOMEONE, token, 2, 1002);
        QuoteRecord estimated = quote(SOMEONE, token, 3, 999999);
        estimated.setRewardsPerBlock(new BigDecimal(7));
        quoteRecordService.update(estimated);

        // The two highest indexes, highest first; index 1001 is left out.
        assertEquals(List.of(999999, 1002), quoteRecordService.getListBySize(token, 2).stream().map(QuoteRecord::getIndex).toList());
        // The latest estimate is the rewards per block of 7 just set on the newest quote.
        assertEquals(0, new BigDecimal(7).compareTo(quoteRecordService.getLatestEstimate()));
        assertEquals(high.getId(), quoteRecordService.getQuote(BigInteger.valueOf(1002), token).getId());
        assertEquals(2, quoteRecordService.getListByIds(List.of(low.getId(), high.getId())).size());
        assertTrue(quoteRecordService.contains(SOMEONE));
        assertFalse(quoteRecordService.contains("0x6666666666666666666666666666666666666666"));
    }

    @Test
    void aManualTakeOfAnotherOperationTypeIsUpdatedButWritesNoRansom() throws Exception {
        // Marks every earlier taken record's ransom state as 1 before this test's take is made, as
        // in JobsTest.
        jdbc.update("update taken_record set ransom_state = 1");
        Map<String, Object> taken = takenQuote();
        String take = manualTake((Long) taken.get("new_index"));
        ManualTakeRecord updated = manualTakeRecordService.getOneByTxHash(take);
        assertEquals(taken.get("quote_price_id"), updated.getTakenPriceId());
        assertEquals(take, quoteRecordService.selectById(updated.getQuotePriceId()).getTxHash());
        // No ransom record is written and the remaining 30 stays, since the manual take's
        // operation type is 0.
        assertEquals(0, jdbc.queryForObject("select count(*) from ransom_record where taken_record_id = ?", Integer.class, taken.get("id")));
        assertEquals(30, jdbc.queryForObject("select remain_take_num from taken_record where id = ?", Integer.class, taken.get("id")));
    }

    @Test
    void theMinersTakeOfAQuoteNotStoredHereIsStillRecorded() throws Exception {
        String post = send(OTHER, post2(1995));
        mine();
        Map<String, Object> quote = awaitRow("select * from quote_record where tx_hash = ? and address = ?", post, USDT);
        // The quote row is deleted, so the miner's take refers to a sheet with no stored quote.
        jdbc.update("delete from quote_record where id = ?", quote.get("id"));
        // The take's own quote row must still appear.
        awaitRow("select * from quote_record where tx_hash = ?", manualTake(((Number) quote.get("index")).longValue()));
    }

    /**
     * The miner takes 10 of a sheet of the token, as a manual take of another operation type than ransom; gives its hash once its record is updated.
     */
    private String manualTake(long index) throws Exception {
        String take = send(miner, call("takeToken", USDT, index, 10, 2050000000L));
        ManualTakeRecord manual = new ManualTakeRecord();
        // The record is inserted before mining with the take's hash, so the program can match it
        // when the block arrives.
        manual.setQuoteTxHash(take);
        manual.setOperationType((byte) 0);
        manualTakeRecordService.insert(manual);
        mine();
        // Take state 1 marks the record as handled.
        awaitRow("select * from manual_take_record where id = ? and take_state = 1", manual.getId());
        return take;
    }

    @Test
    void ransomRecordsAreUpdatedSelectively() {
        RansomRecord ransom = new RansomRecord();
        ransom.setRansomTakeNum(10);
        ransom.setTakenRecordId(5L);
        ransomRecordService.insert(ransom);
        RansomRecord change = new RansomRecord();
        change.setId(ransom.getId());
        change.setRansomTakeNum(4);
        // Only the id and new take count are set, so the selective update must leave
        // taken_record_id at 5.
        ransomRecordService.update(change);
        // queryForMap keeps the selected column order, so the values list is ransom_take_num then
        // taken_record_id.
        assertEquals(List.of(4, 5L), List.copyOf(jdbc.queryForMap(
                "select ransom_take_num, taken_record_id from ransom_record where id = ?", ransom.getId()).values()));
    }

    @Test
    void theBreakEvenIntervalIsTheFirstBlockCountWhoseRewardPassesTheFees() {
        BigDecimal perBlock = new BigDecimal(320);
        // 320 NEST a block at 0.000025 ETH each is 0.008 ETH a block.
        BigDecimal nestInEth = new BigDecimal("0.000025");
        // 0.008 ETH a block against 0.0004 + 0.01 mining fee + 0.0006 to close
        assertEquals(BigInteger.TWO, quoteRecordServiceImpl.getGuaranteedBlockInterval(new BigDecimal("0.0004"), new BigDecimal("0.0006"), perBlock, nestInEth));
        // a reward equal to the fees does not break even
        assertEquals(BigInteger.valueOf(3), quoteRecordServiceImpl.getGuaranteedBlockInterval(new BigDecimal("0.0054"), new BigDecimal("0.0006"), perBlock, nestInEth));
        // with no reward a block none does, and the count ends
        assertEquals(BigInteger.ZERO, assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> quoteRecordServiceImpl.getGuaranteedBlockInterval(new BigDecimal("0.0004"), new BigDecimal("0.0006"), BigDecimal.ZERO, nestInEth)));
    }

    @Test
    void aTransactionThatMakesAServiceThrowEndsNoSubscription() throws Exception {
        // Call data of a single byte is too short for a method selector; the post sent after it
        // must still reach pending_transaction and quote_record.
        send(miner, "0x12");
        String post = send(miner, post2(2000));
        mine();
        awaitRow("select * from pending_transaction where tx_hash = ?", post);
        awaitRow("select * from quote_record where tx_hash = ?", post);
    }
}
