#!/bin/bash
# Stops the server and the MongoDB stand-in started by scripts/start.sh.
cd "$(dirname "$0")/.."
WF=target/wildfly-26.1.3.Final
"$WF/bin/jboss-cli.sh" --connect --command=shutdown > /dev/null 2>&1 || kill "$(cat target/server.pid)" 2>/dev/null
kill "$(cat target/mongodb.pid)" 2>/dev/null
rm -f target/server.pid target/mongodb.pid
echo stopped
