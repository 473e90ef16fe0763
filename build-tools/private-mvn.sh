#!/bin/bash
# Developer helper: copies the work tree to /tmp/build-NAME (without target/) and runs Maven there,
# so that several developers can build at once without sharing target/. The copy's compiler
# excludes are dropped (the whole tree is compiled). Usage: build-tools/private-mvn.sh NAME mvn-args...
name=$1; shift
base=$(cd "$(dirname "$0")/.." && pwd); dst=/tmp/build-$name
mkdir -p "$dst"
rsync -a --delete --exclude /target --exclude /stubs/server/target --exclude .git "$base"/ "$dst"/
python3 - "$dst/pom.xml" <<'PY'
import re,sys; p=sys.argv[1]; s=open(p).read()
s=re.sub(r'(<!-- BUILD-EXCLUDES.*?-->).*?(</excludes>)', r'\1\n          \2', s, flags=re.S); open(p,'w').write(s)
PY
cd "$dst" && mvn "$@"
