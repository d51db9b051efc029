#!/usr/bin/env bash
# Builds SirVIP and the stand-ins if needed, puts target/SirVIP.jar into server/plugins/ and starts the stand-in
# server (with the payment stand-in) in server/, reading console lines from standard input (see README.md).
set -e
cd "$(dirname "$0")"
top=$PWD
if [ ! -f stubs/target/sirvip-stubs.jar ] || [ -n "$(find stubs/src stubs/pom.xml -newer stubs/target/sirvip-stubs.jar)" ]; then
  mvn -q -B -f stubs/pom.xml install >&2
fi
if [ ! -f target/SirVIP.jar ] || [ -n "$(find src/main pom.xml -newer target/SirVIP.jar)" ]; then
  mvn -q -B package -DskipTests >&2
fi
mkdir -p server/plugins
cp target/SirVIP.jar server/plugins/
cd server
store="$top/stubs/target/standin.p12"
exec java -Djdk.net.hosts.file="$top/stubs/hosts" \
  -Djavax.net.ssl.keyStore="$store" -Djavax.net.ssl.keyStorePassword=standin \
  -Djavax.net.ssl.trustStore="$store" -Djavax.net.ssl.trustStorePassword=standin \
  -cp "$top/stubs/target/sirvip-stubs.jar:$top/stubs/target/lib/*" standin.StandInServer
