#!/usr/bin/env bash
# Starts the stub server (a stand-in for the app's backend and a plain ad-service stand-in) on
# https://127.0.0.1:443 in the background. Idempotent: does nothing when it already answers.
# At first run it makes a self-signed certificate (work/server.p12) and the client trust store
# (work/truststore.p12, password changeit), and compiles the server with the JDK (target/classes).
set -euo pipefail
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
WORK="$DIR/work"
CLASSES="$DIR/target/classes"
PORT="${STUB_PORT:-443}"
PASS=changeit
mkdir -p "$WORK"

ping_server() {
  java -Djavax.net.ssl.trustStore="$WORK/truststore.p12" -Djavax.net.ssl.trustStorePassword=$PASS \
       -Djdk.net.hosts.file="$DIR/hosts" -cp "$CLASSES" stub.StubServer --ping "https://localhost:$PORT/ping" 2>/dev/null
}

stale_classes() {
  [ ! -f "$CLASSES/stub/StubServer.class" ] || [ -n "$(find "$DIR/src" "$DIR/catalogue.json" -newer "$CLASSES/stub/StubServer.class")" ]
}

if [ -f "$WORK/server.pid" ] && kill -0 "$(cat "$WORK/server.pid")" 2>/dev/null && ! stale_classes && ping_server; then
  echo "stub server already running (pid $(cat "$WORK/server.pid"))"
  exit 0
fi

# Certificate for localhost and the SDK host names, and the trust store the client JVM uses.
if [ ! -f "$WORK/server.p12" ] || [ ! -f "$WORK/truststore.p12" ]; then
  rm -f "$WORK/server.p12" "$WORK/truststore.p12" "$WORK/server.crt"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=localhost, O=Stub Server" \
    -ext "SAN=dns:localhost,dns:sdk.adsdk.example,dns:sdk-api.adsdk.example,dns:analytics.adsdk.example,dns:accounts.adsdk.example,dns:sdk.adservice.example,ip:127.0.0.1" \
    -keystore "$WORK/server.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$WORK/server.p12" -storepass $PASS -rfc -file "$WORK/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$WORK/server.crt" -keystore "$WORK/truststore.p12" \
    -storetype PKCS12 -storepass $PASS >/dev/null 2>&1
  # Keep the JDK's public CAs too, so the client JVM can still reach other HTTPS hosts.
  CACERTS="$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/lib/security/cacerts"
  if [ -f "$CACERTS" ]; then
    keytool -importkeystore -noprompt -srckeystore "$CACERTS" -srcstorepass changeit \
      -destkeystore "$WORK/truststore.p12" -deststoretype PKCS12 -deststorepass $PASS >/dev/null 2>&1 || true
  fi
fi

# Build when the classes are missing or older than a source file (or the catalogue, read at start).
if stale_classes; then
  rm -rf "$CLASSES"
  mkdir -p "$CLASSES"
  javac -nowarn -d "$CLASSES" $(find "$DIR/src" -name '*.java')
fi

# A leftover server (stale pid file) is stopped first.
if [ -f "$WORK/server.pid" ]; then
  kill "$(cat "$WORK/server.pid")" 2>/dev/null || true
  rm -f "$WORK/server.pid"
fi

nohup java -Djava.awt.headless=true -cp "$CLASSES" stub.StubServer --dir "$DIR" --port "$PORT" \
  >"$WORK/server.log" 2>&1 </dev/null &
echo $! >"$WORK/server.pid"

for _ in $(seq 1 60); do
  if ! kill -0 "$(cat "$WORK/server.pid")" 2>/dev/null; then
    echo "stub server failed to start; see $WORK/server.log" >&2
    cat "$WORK/server.log" >&2
    rm -f "$WORK/server.pid"
    exit 1
  fi
  if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && ping_server; then
    echo "stub server running on https://127.0.0.1:$PORT (pid $(cat "$WORK/server.pid"))"
    exit 0
  fi
  sleep 0.5
done
echo "stub server did not answer in time; see $WORK/server.log" >&2
exit 1
