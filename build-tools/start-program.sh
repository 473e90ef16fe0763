#!/bin/bash
# Starts the program: the stub server, then the launcher Activity under Robolectric; prints the screen.
cd "$(dirname "$0")/.."
bash stubs/server/start.sh || exit 1
log=target/start-program.log; mkdir -p target
if mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false "$@" > "$log" 2>&1; then
  sed -n '/^=== Screen of/,/^\[INFO\]/p' "$log" | grep -v '^\[INFO\]'
else
  tail -40 "$log"; exit 1
fi
