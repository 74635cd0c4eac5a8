#!/usr/bin/env bash
# Runs the example app (src/test/kotlin/ir/dorravo/example) under Robolectric against the
# stand-in server, which prints one line per request it gets.
set -euo pipefail

# Run from the repo root, wherever this script is called from.
cd "$(dirname "${BASH_SOURCE[0]}")/.."

PORT=8980
listening() { python3 -c "import socket; socket.create_connection(('localhost', $PORT), 1).close()" 2>/dev/null; }
if listening; then
  echo "port $PORT is taken: stop what listens there first" >&2
  exit 1
fi

python3 stubs/server.py "$PORT" &
SERVER_PID=$!
trap 'kill "$SERVER_PID" 2>/dev/null || true; wait "$SERVER_PID" 2>/dev/null || true' EXIT

# Wait until the server listens (at most 10 s).
for _ in $(seq 1 100); do
  listening && break
  kill -0 "$SERVER_PID" 2>/dev/null || break
  sleep 0.1
done
if ! kill -0 "$SERVER_PID" 2>/dev/null || ! listening; then
  echo "the stand-in server did not start on port $PORT" >&2
  exit 1
fi

EXAMPLE_SERVER="http://localhost:$PORT/" mvn -B -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
