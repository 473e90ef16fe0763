#!/usr/bin/env bash
# Stops the stub server started by start.sh (the process named in work/server.pid).
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PID_FILE="$DIR/work/server.pid"
if [ -f "$PID_FILE" ]; then
  PID="$(cat "$PID_FILE")"
  if kill "$PID" 2>/dev/null; then
    for _ in $(seq 1 20); do kill -0 "$PID" 2>/dev/null || break; sleep 0.25; done
    echo "stub server stopped (pid $PID)"
  fi
  rm -f "$PID_FILE"
else
  echo "stub server not running"
fi
