#!/usr/bin/env bash
# Runs a command while the ticket web service's STAND-IN (stubs/TicketService.java) listens on
# https://localhost:8443/, then stops the stand-in. Usage: stubs/with-service.sh COMMAND...
set -u
cd "$(dirname "$0")/.."
java stubs/TicketService.java > stubs/service.log 2>&1 &
stub=$!
trap 'kill $stub 2>/dev/null' EXIT
for _ in $(seq 1 120); do
  grep -q "stand-in on" stubs/service.log 2>/dev/null && break
  kill -0 $stub 2>/dev/null || { cat stubs/service.log; exit 1; }
  sleep 0.5
done
"$@"
