#!/usr/bin/env python3
"""Stand-in for the DingTalk robot webhook (not the real service): takes the robot's text messages,
answers as DingTalk does on success, prints each text and keeps it; a GET lists the texts received."""
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(os.environ.get("STUB_DINGTALK_PORT", "8546"))
texts = []


class Handler(BaseHTTPRequestHandler):
    def reply(self, result):
        body = json.dumps(result, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        message = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        if message.get("msgtype") != "text":
            return self.reply(dict(errcode=40035, errmsg="missing msgtype text"))
        texts.append(message["text"]["content"])
        print(texts[-1], flush=True)
        self.reply(dict(errcode=0, errmsg="ok"))

    def do_GET(self):
        self.reply(texts)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    print("stand-in DingTalk webhook on 127.0.0.1:%d" % PORT, flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
