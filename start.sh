#!/usr/bin/env bash
# Starts the app: the stub server on 127.0.0.1:8765, then the start example, which does Android's
# part under Robolectric (boots the app from its launcher, runs the main looper) and saves
# target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -cp "target/test-classes:target/classes:$(cat target/cp.txt)" stubserver.StubServer 8765 &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
mvn -B surefire:test -Dtest=StartExample
