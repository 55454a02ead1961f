#!/usr/bin/env python3
"""Stand-in for the Ethereum node (not a real node): a chain kept in memory that gains a block every
STUB_BLOCK_SECONDS (default 5) with the transactions sent since the last one, answering the JSON-RPC
calls the program makes. It plays the NEST mining contract at MINING (post2, takeEth, takeToken, list,
estimate; other calls such as close are mined with their fee, change no sheet and return nothing) and
ERC20 balanceOf for any token. It keeps each address's ETH, less the fee and value of its mined
transactions, and its balance of each token, which a mined post2 lowers by the token and nToken it
quotes and a mined take by the tokens of the sheet it adds. Transactions come in unsigned through
eth_sendTransaction; evm_mine adds a block at once. A batch of calls is answered as one step."""
import hashlib
import itertools
import json
import os
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(os.environ.get("STUB_ETH_PORT", "8545"))
BLOCK_SECONDS = float(os.environ.get("STUB_BLOCK_SECONDS", "5"))
MINING = "0x03df236eacfcef4457ff7d6b88e8f00823014bcd"
USDT = "0xdac17f958d2ee523a2206206994597c13d831ec7"
NEST = "0x04abeda201850ac0124161f037efd70c74ddc74c"
NTOKEN = {USDT: NEST}            # a token's nToken; NEST for any other token
DECIMALS = {USDT: 6}             # 18 for any other token
GAS_PRICE = 20 * 10**9
START_ETH = 1000 * 10**18
START_TOKENS = 1000000000        # whole tokens every address starts with
REWARD_PER_BLOCK = 400 * 10**18  # what a post mines for each block since the token's last post
POST2, TAKE_ETH, TAKE_TOKEN = "0x8e1e280c", "0xce5beaa5", "0xe866a234"
LIST, ESTIMATE, BALANCE_OF = "0xbb74a1c2", "0xa4b2074c", "0x70a08231"
ZERO_HASH = "0x" + "00" * 32

lock = threading.RLock()
blocks, pending, txs, receipts = [], [], {}, {}
spent, nonces, sheets, filters, balances = {}, {}, {}, {}, {}
ids = itertools.count(1)


def words(data):
    body = data[10:]
    return [int(body[i:i + 64], 16) for i in range(0, len(body), 64)]


def address(n):
    return "0x%040x" % n


def balance(token, owner):
    return balances.setdefault((token, owner), START_TOKENS * 10**DECIMALS.get(token, 18))


def pay(token, owner, amount):
    balances[(token, owner)] = balance(token, owner) - amount


def token_sheets(token):
    genesis = dict(index=0, miner=int(MINING, 16), height=0, remainNum=0, ethNumBal=0, tokenNumBal=0,
                   nestNum1k=0, level=0, shares=0, price=1)
    return sheets.setdefault(token, [genesis])


def add_sheet(token, miner, height, eth_num, level, price):
    token_list = token_sheets(token)
    token_list.append(dict(index=len(token_list), miner=int(miner, 16), height=height, remainNum=eth_num,
                           ethNumBal=eth_num, tokenNumBal=eth_num, nestNum1k=100, level=level, shares=1,
                           price=price))


def apply(tx, height):
    method, w = tx["input"][:10], words(tx["input"])
    if method == POST2:
        token = address(w[0])
        for sheet_token, price in ((token, w[2]), (NTOKEN.get(token, NEST), w[3])):
            add_sheet(sheet_token, tx["from"], height, w[1], 0, price)
            pay(sheet_token, tx["from"], w[1] * price)
    elif method in (TAKE_ETH, TAKE_TOKEN):
        taken = token_sheets(address(w[0]))[w[1]]
        taken["remainNum"] = max(0, taken["remainNum"] - w[2])
        add_sheet(address(w[0]), tx["from"], height, w[2] * 2, taken["level"] + 1, w[3])
        pay(address(w[0]), tx["from"], w[2] * 2 * w[3])


def mine():
    with lock:
        number = len(blocks)
        block_hash = "0x" + hashlib.sha256(("block %d %f" % (number, time.time())).encode()).hexdigest()
        included, gas_total = pending[:], 0
        pending.clear()
        for i, tx in enumerate(included):
            tx.update(blockHash=block_hash, blockNumber=hex(number), transactionIndex=hex(i))
            data = bytes.fromhex(tx["input"][2:])
            gas = 21000 + sum(4 if b == 0 else 16 for b in data)
            gas_total += gas
            spent[tx["from"]] = spent.get(tx["from"], 0) + gas * int(tx["gasPrice"], 16) + int(tx["value"], 16)
            receipts[tx["hash"]] = dict(transactionHash=tx["hash"], transactionIndex=hex(i), blockHash=block_hash,
                                        blockNumber=hex(number), **{"from": tx["from"], "to": tx["to"]},
                                        cumulativeGasUsed=hex(gas_total), gasUsed=hex(gas), effectiveGasPrice=tx["gasPrice"],
                                        contractAddress=None, logs=[], logsBloom="0x" + "00" * 256, status="0x1")
            if tx["to"] == MINING:
                apply(tx, number)
        blocks.append(dict(number=hex(number), hash=block_hash, parentHash=blocks[-1]["hash"] if blocks else ZERO_HASH,
                           nonce="0x0000000000000000", sha3Uncles=ZERO_HASH, logsBloom="0x" + "00" * 256,
                           transactionsRoot=ZERO_HASH, stateRoot=ZERO_HASH, receiptsRoot=ZERO_HASH, miner=address(0),
                           difficulty="0x0", totalDifficulty="0x0", extraData="0x", size="0x0", gasLimit=hex(30000000),
                           gasUsed=hex(gas_total), timestamp=hex(int(time.time())), transactions=included, uncles=[]))
        for f in filters.values():
            if f["kind"] == "block":
                f["items"].append(block_hash)
        print("block %d with %d transactions" % (number, len(included)), flush=True)


def list_sheets(token, offset, count, order):
    token_list = token_sheets(token)
    if order == 0:
        picked = token_list[::-1][offset:offset + count]
    else:
        picked = token_list[offset:offset + count]
    out = [0x20, count]
    for s in picked:
        out += [s["index"], s["miner"], s["height"], s["remainNum"], s["ethNumBal"], s["tokenNumBal"],
                s["nestNum1k"], s["level"], s["shares"], s["price"]]
    out += [0] * (10 * (count - len(picked)))
    return out


def estimate(token):
    newest = next(s for s in reversed(token_sheets(token)) if s["level"] == 0)
    return (len(blocks) - 1 - newest["height"]) * REWARD_PER_BLOCK


def eth_call(call):
    to, data = call["to"].lower(), call.get("data") or call.get("input")
    method, w = data[:10], words(data)
    if to == MINING and method == LIST:
        out = list_sheets(address(w[0]), w[1], w[2], w[3])
    elif to == MINING and method == ESTIMATE:
        out = [estimate(address(w[0]))]
    elif to != MINING and method == BALANCE_OF:
        out = [balance(to, address(w[0]))]
    else:
        raise ValueError("execution reverted")
    return "0x" + "".join("%064x" % n for n in out)


def send_transaction(t):
    sender = t["from"].lower()
    nonce = int(t["nonce"], 16) if t.get("nonce") else nonces.get(sender, 0)
    nonces[sender] = max(nonces.get(sender, 0), nonce + 1)
    tx_hash = "0x" + hashlib.sha256(("tx %d %s" % (next(ids), json.dumps(t))).encode()).hexdigest()
    tx = dict(hash=tx_hash, nonce=hex(nonce), blockHash=None, blockNumber=None, transactionIndex=None,
              **{"from": sender, "to": t["to"].lower()}, value=t.get("value") or "0x0", gas=t.get("gas", hex(3000000)),
              gasPrice=t.get("gasPrice") or hex(GAS_PRICE), input=t.get("data") or t.get("input") or "0x")
    txs[tx_hash] = tx
    pending.append(tx)
    for f in filters.values():
        if f["kind"] == "pending":
            f["items"].append(tx_hash)
    return tx_hash


def block_view(block, full):
    return block and dict(block, transactions=block["transactions"] if full else [t["hash"] for t in block["transactions"]])


def by_number(tag):
    if tag in ("latest", "pending", "safe", "finalized"):
        return blocks[-1]
    number = 0 if tag == "earliest" else int(tag, 16)
    return blocks[number] if number < len(blocks) else None


def new_filter(kind):
    filter_id = hex(next(ids))
    filters[filter_id] = dict(kind=kind, items=[])
    return filter_id


def filter_changes(filter_id):
    items = filters[filter_id]["items"][:]
    filters[filter_id]["items"].clear()
    return items


METHODS = {
    "net_version": lambda: "1337",
    "eth_chainId": lambda: hex(1337),
    "eth_blockNumber": lambda: blocks[-1]["number"],
    "eth_gasPrice": lambda: hex(GAS_PRICE),
    "eth_getBalance": lambda a, tag="latest": hex(START_ETH - spent.get(a.lower(), 0)),
    "eth_call": lambda call, tag="latest": eth_call(call),
    "eth_sendTransaction": send_transaction,
    "eth_getTransactionByHash": lambda h: txs.get(h),
    "eth_getTransactionReceipt": lambda h: receipts.get(h),
    "eth_getBlockByNumber": lambda tag, full=False: block_view(by_number(tag), full),
    "eth_getBlockByHash": lambda h, full=False: block_view(next((b for b in blocks if b["hash"] == h), None), full),
    "eth_newBlockFilter": lambda: new_filter("block"),
    "eth_newPendingTransactionFilter": lambda: new_filter("pending"),
    "eth_getFilterChanges": filter_changes,
    "eth_uninstallFilter": lambda filter_id: filters.pop(filter_id, None) is not None,
    "evm_mine": lambda *args: mine() or "0x0",
}


def answer(request):
    reply = dict(jsonrpc="2.0", id=request.get("id"))
    try:
        reply["result"] = METHODS[request["method"]](*request.get("params", []))
    except KeyError as e:
        reply["error"] = dict(code=-32601, message="not found: %s" % e)
    except Exception as e:
        reply["error"] = dict(code=-32000, message=str(e))
    return reply


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        request = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        with lock:  # a batch is answered as one step: no block is mined in the middle of it
            reply = [answer(r) for r in request] if isinstance(request, list) else answer(request)
        body = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


def auto_mine():
    while True:
        time.sleep(BLOCK_SECONDS)
        mine()


if __name__ == "__main__":
    mine()
    threading.Thread(target=auto_mine, daemon=True).start()
    print("stand-in Ethereum node on 127.0.0.1:%d, a block every %ss" % (PORT, BLOCK_SECONDS), flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
