#!/usr/bin/env bash
# Starts the stand-in backend, launches the app's launcher activity in Robolectric with every
# request pointed at it, prints what the first screen shows, then stops the backend.
set -euo pipefail
cd "$(dirname "$0")"
port=${1:-8080}
mkdir -p target
stubs/server/run "$port" > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend' EXIT
for _ in $(seq 100); do
    grep -q listening target/backend.log && break
    sleep 0.1
done
mvn -q test -Dtest=Start -Dbackend="http://127.0.0.1:$port"
