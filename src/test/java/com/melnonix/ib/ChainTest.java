/*
 * Base for the integration tests: it boots the whole Spring context against its own MySQL schema
 * and empties the program's tables once per JVM before the first test runs. Helpers encode
 * mining-contract calls, send them from a chosen address to the node, mine blocks, and read
 * receipts and balances back. A typical round is send, then mine(), then awaitRow, which polls
 * until the program's subscriptions have written the expected row; takenQuote chains two such
 * rounds. The polling helpers fail the test once their time runs out, so every check on program
 * output has a time limit.
 */
package com.melnonix.ib;

import com.melnonix.ib.helper.WalletHelper;
import com.melnonix.ib.helper.Web3jHelper;
import com.melnonix.ib.model.QuoteRecord;
import com.melnonix.ib.service.QuoteRecordService;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.Request;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.protocol.core.methods.response.VoidResponse;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Numeric;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The program's whole context, started as the program starts, against a database of its own and the
 * stand-ins in stubs/: transactions go to the stand-in node and the program's subscriptions handle them.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/ib_test?createDatabaseIfNotExist=true")
public abstract class ChainTest {

    /**
     * Every transaction built by sending goes to this address, so every helper call reaches the
     * same contract.
     */
    protected static final String MINING = "0x03df236eacfcef4457ff7d6b88e8f00823014bcd";
    protected static final String USDT = "0xdAC17F958D2ee523a2206206994597C13D831ec7";
    protected static final String NEST = "0x04abEdA201850aC0124161F037Efd70c74ddC74C";
    protected static final String OTHER = "0x2222222222222222222222222222222222222222";
    protected static final String THIRD = "0x3333333333333333333333333333333333333333";
    /**
     * Static, so it is shared by every subclass in the same JVM: tables are emptied before the
     * first test only, and later tests must pick their rows by transaction hash, id or their own
     * addresses, or clear tables themselves.
     */
    private static boolean cleared;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected QuoteRecordService quoteRecordService;

    protected String miner;

    @BeforeEach
    void clearOnce() {
        // Read before each test; this wallet's address sends the miner's transactions, and the
        // program's records are checked against it.
        miner = WalletHelper.getWallet().getCredentials().getAddress();
        if (!cleared) {
            for (String table : List.of("quote_record", "taken_record", "ransom_record", "manual_take_record", "close_record",
                    "self_record", "eth_balance_record", "erc20_balance_record", "profit_history", "price_monitor", "pending_transaction")) {
                // Names come only from the fixed list above, so the concatenated statement deletes
                // every row of one known table.
                jdbc.update("delete from " + table);
            }
            cleared = true;
        }
    }

    /**
     * Call data of a mining-contract method: a String stands for an address, a number for a uint.
     */
    protected static String call(String method, Object... args) {
        // A String becomes an Address and any other argument a Uint256: a BigInteger is used as
        // is, and other Numbers go through longValue, so 30 becomes Uint256(30). An argument of
        // any other type fails with ClassCastException.
        List<Type> params = Arrays.stream(args).map(a -> (Type) (a instanceof String ? new Address((String) a)
                : new Uint256(a instanceof BigInteger ? (BigInteger) a : BigInteger.valueOf(((Number) a).longValue())))).toList();
        // No output types are given, since only the input encoding is needed: the method selector
        // followed by one 32-byte word per argument.
        return FunctionEncoder.encode(new Function(method, params, List.of()));
    }

    protected static String post2(long tokenPerEth) {
        // Posts a sheet of size 30 on USDT. The price argument is tokenPerEth times 1000000, so
        // post2(2000) gives 2000000000, the USDT price the tests read back, and the last argument
        // 40000 × 10^18 = 4E22 is the NEST price they check.
        return call("post2", USDT, 30, BigInteger.valueOf(tokenPerEth * 1000000), BigInteger.valueOf(40000).multiply(BigInteger.TEN.pow(18)));
    }

    protected static String send(String from, String data) throws Exception {
        // Returns the hash as soon as the node accepts the transaction, before any block holds it;
        // a receipt exists only after mine().
        return sending(from, data).send().getTransactionHash();
    }

    protected static Request<?, EthSendTransaction> sending(String from, String data) {
        // Nonce, gas price, gas limit and value are left null for the node to fill in, and the
        // node signs for the from address; JobsTest reads back a gas price of 20000000000 wei that
        // it chose.
        return Web3jHelper.getWeb3j().ethSendTransaction(Transaction.createFunctionCallTransaction(from, null, null, null, MINING, data));
    }

    /**
     * Mines the block holding what was sent, then the one after it, whose arrival hands the first to the program.
     */
    protected static void mine() throws Exception {
        // evm_mine is a development-node method that web3j has no typed call for, so it goes out
        // as a raw Request on its own HttpService.
        HttpService node = new HttpService("http://127.0.0.1:8545");
        for (int i = 0; i < 2; i++) {
            new Request<>("evm_mine", List.of(), node, VoidResponse.class).send();
        }
    }

    /**
     * The miner posts, another address takes its token sheet; gives the taken record with the index of the taker's new sheet.
     */
    protected Map<String, Object> takenQuote() throws Exception {
        // Price argument 1990 × 1000000 = 1990000000.
        String post = send(miner, post2(1990));
        mine();
        // A post writes one quote row per token, so the USDT row is picked by address as well as
        // hash.
        Map<String, Object> quote = awaitRow("select * from quote_record where tx_hash = ? and address = ?", post, USDT);
        // The taker OTHER takes all 30 of the miner's sheet at its quote index, posting its own
        // sheet at price 2100000000.
        String take = send(OTHER, call("takeToken", USDT, ((Number) quote.get("index")).longValue(), 30, 2100000000L));
        mine();
        // The taken record points to the miner's quote through taken_price_id and to the taker's
        // new sheet through quote_price_id; the join gets that sheet's index and matches its hash
        // to the take so only this round's record is found.
        Map<String, Object> taken = awaitRow("select t.*, q.`index` new_index from taken_record t join quote_record q on q.id = t.quote_price_id"
                + " where t.taken_price_id = ? and q.tx_hash = ?", quote.get("id"), take);
        // Stored as a long so callers can cast new_index straight to Long, whatever numeric type
        // the driver returned.
        taken.put("new_index", ((Number) taken.get("new_index")).longValue());
        return taken;
    }

    /**
     * A level-0 quote record at height 1, written through the program's service.
     */
    protected QuoteRecord quote(String quoteMiner, String token, long price, Integer index) {
        QuoteRecord quote = new QuoteRecord(1L, quoteMiner);
        quote.setAddress(token);
        quote.setLevel(0);
        quote.setIndex(index);
        quote.setPrice(BigDecimal.valueOf(price));
        quoteRecordService.insert(quote);
        return quote;
    }

    protected static TransactionReceipt receipt(String hash) throws Exception {
        // The Optional is unwrapped without a check, so this throws unless the transaction has
        // already been mined.
        return Web3jHelper.getWeb3j().ethGetTransactionReceipt(hash).send().getTransactionReceipt().get();
    }

    /**
     * The token's balanceOf the owner, read through the node.
     */
    protected static BigDecimal balanceOf(String token, String owner) throws Exception {
        // An eth_call at the latest block; the hex result is parsed as an unsigned integer in the
        // token's smallest unit, with no decimal scaling.
        return new BigDecimal(Numeric.toBigInt(Web3jHelper.getWeb3j().ethCall(Transaction.createEthCallTransaction(null, token,
                call("balanceOf", owner)), DefaultBlockParameterName.LATEST).send().getValue()));
    }

    protected static String dingTexts() {
        // Each call fetches every text received so far as one string; tests search it, or take a
        // substring past a known length to see only newer texts.
        try {
            return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:8546/")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            // Wrapped unchecked so it can run inside the Supplier lambdas that await takes.
            throw new IllegalStateException(e);
        }
    }

    protected <T> T await(int seconds, Supplier<T> found) throws Exception {
        // The first check runs at once and the sleep sits in the update clause, so the condition
        // is polled every 250 ms until the deadline.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(250)) {
            T value = found.get();
            // Null and Boolean.FALSE both mean not yet, so a Supplier<Boolean> works as a plain
            // condition and any other value ends the wait.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        // fail always throws; its generic return type only lets this line compile.
        return fail("nothing after " + seconds + " s");
    }

    protected Map<String, Object> awaitRow(String sql, Object... args) throws Exception {
        // The first row of the query, or null while none exists, polled for up to 20 seconds.
        return await(20, () -> jdbc.queryForList(sql, args).stream().findFirst().orElse(null));
    }
}
