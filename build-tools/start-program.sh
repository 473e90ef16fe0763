#!/bin/bash
# Starts the program: the stub server, then the launcher Activity under Robolectric; prints the screen.
set -e
cd "$(dirname "$0")/.."
bash stubs/server/start.sh
mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false "$@" | sed -n '/^=== Screen of/,/^\[INFO\]/p' | grep -v '^\[INFO\]'
