#!/usr/bin/env python3
"""Stand-in for the SDK's back-end server, for the example and for trying the SDK on this machine.

It answers the three requests the SDK makes:
  GET  /config?appId=..  the SDK config, read from config.json beside this file at each request
  POST /parcels          a parcel of events; answers with the user id it assigned and its clock
  POST /<sentryDns>      a crash report, at the address the config names ("crash")
and prints one line per request with what it received. Usage: server.py [port] (default 8980).
"""
import json
import os
import sys
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

CONFIG_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "config.json")
users = {}  # device (android id, else app id) -> the user id assigned to it


def describe_event(event):
    kind = event.get("type")
    if kind == "CUSTOM":
        return "CUSTOM %s %s" % (event.get("customName"), json.dumps(event.get("stringAttributes", {})))
    if kind == "REVENUE":
        return "REVENUE %s %s %s order=%s" % (event.get("productId"), event.get("amount"),
                                             event.get("currency"), event.get("orderId"))
    if kind == "SYSTEM":
        return "SYSTEM %s %s" % (event.get("systemEventType"), json.dumps(event.get("metaData", {})))
    if kind == "SESSION_START":
        return "SESSION_START session=%s #%s" % (event.get("sessionId"), event.get("sessionNum"))
    if kind == "SESSION_STOP":
        return "SESSION_STOP session=%s #%s flow=%s length=%sms" % (
            event.get("sessionId"), event.get("sessionNum"), event.get("sessionTags"), event.get("sessionDuration"))
    return "UNKNOWN %s" % json.dumps(event)


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_json(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"null")

    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/config":
            return self.answer(404, {"error": "unknown path " + url.path})
        with open(CONFIG_FILE) as f:
            config = json.load(f)
        app_id = parse_qs(url.query).get("appId", [""])[0]
        print("CONFIG request app=%s -> %s" % (app_id, json.dumps(config)), flush=True)
        self.answer(200, config)

    def do_POST(self):
        url = urlparse(self.path)
        try:
            body = self.read_json()
        except ValueError as e:
            print("BAD REQUEST %s: %s" % (url.path, e), flush=True)
            return self.answer(400, {"error": "invalid json"})
        if url.path == "/parcels":
            return self.parcel(body)
        with open(CONFIG_FILE) as f:
            crash_path = "/" + json.load(f).get("sentryDns", "crash").lstrip("/")
        if url.path == crash_path:
            return self.crash(body)
        self.answer(404, {"error": "unknown path " + url.path})

    def parcel(self, parcel):
        if not isinstance(parcel, dict) or not isinstance(parcel.get("events"), list):
            print("BAD PARCEL %s" % json.dumps(parcel), flush=True)
            return self.answer(400, {"error": "a parcel needs an events list"})
        app_id = self.headers.get("X-Application-Id")
        meta = parcel.get("metaData", {})
        device = meta.get("device", {}).get("androidId") or app_id
        known = meta.get("user", {}).get("userId")
        user = users.setdefault(device, known or uuid.uuid4().hex[:16])
        print("PARCEL id=%s app=%s signed=%s user=%s metaData=%s userAttr=%s events=[%s]" % (
            parcel.get("id"), app_id, "Authorization" in self.headers, user, sorted(meta),
            json.dumps(meta.get("userAttr", {})), "; ".join(describe_event(e) for e in parcel["events"])),
            flush=True)
        self.answer(200, {"user": user, "time": int(time.time() * 1000)})

    def crash(self, report):
        exceptions = report.get("sentry.interfaces.Exception") or []
        print("CRASH message=%r environment=%s exceptions=[%s]" % (
            report.get("message"), report.get("tags", {}).get("environment"),
            ", ".join("%s: %s" % (e.get("class"), e.get("message")) for e in exceptions)), flush=True)
        self.answer(200, {})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8980
    server = ThreadingHTTPServer(("localhost", port), Handler)
    print("stand-in server listening on http://localhost:%d/" % port, flush=True)
    server.serve_forever()
