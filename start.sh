#!/usr/bin/env bash
# Starts the server stand-in on 127.0.0.1:8792 (config.properties), then the app as Android starts it,
# hosted by Robolectric (AppStart): it prints the first screen's texts and writes target/screen.png.
set -eu
cd "$(dirname "$0")"
port=8792
mkdir -p target
java stubs/server/CityServer.java "$port" > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 60); do grep -q listening target/server.log 2>/dev/null && break; sleep 1; done
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
