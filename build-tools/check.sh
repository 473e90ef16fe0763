#!/bin/bash
# Developer check: regenerates R with aapt and compiles the WHOLE source tree (ignoring the pom's
# excludes) into a private temp dir, then prints the errors in files under the given path prefixes.
# Usage: build-tools/check.sh [src/main/java/com/dorlebex/lib ...]   (no args: all errors)
# Needs one `mvn -B -DskipTests compile` run first (for target/aar and target/cp.txt).
base=$(cd "$(dirname "$0")/.." && pwd); cd "$base"
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile >/dev/null
t=$(mktemp -d /tmp/check.XXXX); mkdir -p "$t/r" "$t/c"
res=(); pk=(com.dorlebex.lib com.dorlebex.google); cp=()
for d in target/aar/x/main_*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && cp+=("$j"); done
done
if ! aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
   -S src/main/res "${res[@]}" -J "$t/r" --extra-packages "$(printf '%s\n' "${pk[@]}" | sort -u | paste -sd: -)" > "$t/aapt.log" 2>&1; then
  echo "AAPT FAILED:"; grep -v "^$" "$t/aapt.log" | head -40; rm -rf "$t"; exit 1
fi
find src/main/java "$t/r" -name '*.java' > "$t/files"
[ -d stubs/java ] && find stubs/java -name '*.java' >> "$t/files"
javac -nowarn -Xmaxerrs 100000 -proc:none -implicit:none --release 8 -encoding UTF-8 -d "$t/c" \
  -cp "$(IFS=:; echo "${cp[*]}"):$(cat target/cp.txt)" @"$t/files" > "$t/javac.log" 2>&1
if [ $# -eq 0 ]; then cat "$t/javac.log"; else
  python3 - "$t/javac.log" "$@" <<'PY'
import sys,re
log=open(sys.argv[1]).read().split('\n'); pre=sys.argv[2:]; out=[]; keep=False
for l in log:
    m=re.match(r'^([^: ]+\.java):\d+: (error|warning)',l)
    if m: keep=any(p in m.group(1) for p in pre)
    elif re.match(r'^\d+ (errors?|warnings?)',l): keep=False
    if keep: out.append(l)
print('\n'.join(out)); print(sum(1 for l in out if ': error' in l),'errors in these paths;', sum(1 for l in log if re.match(r'^[^ ]+\.java:\d+: error',l)),'in the whole tree')
PY
fi
rm -rf "$t"
