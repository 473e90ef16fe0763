#!/bin/bash
# Developer helper: copies the work tree to /tmp/build-NAME (without target/) and runs Maven there,
# so that several developers can build at once without sharing target/. Usage: build-tools/private-mvn.sh NAME mvn-args...
name=$1; shift
base=$(cd "$(dirname "$0")/.." && pwd); dst=/tmp/build-$name
mkdir -p "$dst"
rsync -a --delete --exclude /target --exclude /stubs/server/target --exclude .git "$base"/ "$dst"/
cd "$dst" && mvn "$@"
