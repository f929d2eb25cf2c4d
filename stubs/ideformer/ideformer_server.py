#!/usr/bin/env python3
"""Stand-in for the IdeFormer server, a separate program that is not available here; not the real server.

IdeFormerDaemonManager starts it through the ideformer.server.command setting (system property, or the
IDEFORMER_SERVER_COMMAND environment variable), e.g. "python3 stubs/ideformer/ideformer_server.py",
and appends "--port N". It listens on 127.0.0.1:N only, prints to stderr the lines the manager reads
(its PID line and "... (Press CTRL+C to quit)"), and answers every GET with 200 when the request carries
"Authorization: Bearer <token>" for the token in IDEFORMER_LOCAL_AUTH_TOKEN, and with 401 otherwise.
"""
import argparse
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
parser.add_argument("--port", type=int, required=True)
port = parser.parse_args().port
token = os.environ["IDEFORMER_LOCAL_AUTH_TOKEN"]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.send_response(200 if self.headers.get("Authorization") == f"Bearer {token}" else 401)
        self.send_header("Content-Length", "0")
        self.end_headers()

    def log_message(self, format, *args):
        print(f"INFO:     {self.address_string()} - {format % args}", flush=True)


server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
print(f"INFO:     Started server process [{os.getpid()}]", file=sys.stderr, flush=True)
print(f"INFO:     IdeFormer stand-in running on http://127.0.0.1:{port} (Press CTRL+C to quit)", file=sys.stderr, flush=True)
try:
    server.serve_forever()
except KeyboardInterrupt:
    pass
