#!/usr/bin/env bash
# Makes what the stand-in config server (stubs/server/ConfigServer) and the runs that reach it
# need, under target/config-server: a self-signed certificate for config-server.example in
# server.p12, the same certificate in truststore.p12, and a hosts file mapping config-server.example
# and localhost to 127.0.0.1. Run by Maven (exec-maven-plugin) at generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/config-server
mkdir -p "$dir"
if [ ! -f "$dir/server.p12" ] || [ ! -f "$dir/truststore.p12" ]; then
    rm -f "$dir/server.p12" "$dir/server.crt" "$dir/truststore.p12"
    keytool -genkeypair -alias config-server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=config-server.example -ext SAN=dns:config-server.example \
        -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit
    keytool -exportcert -rfc -alias config-server -keystore "$dir/server.p12" -storepass changeit \
        -file "$dir/server.crt"
    keytool -importcert -noprompt -alias config-server -file "$dir/server.crt" \
        -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit
fi
printf '127.0.0.1 config-server.example localhost\n' > "$dir/hosts"
