#!/usr/bin/env bash
# Starts the app the way this machine hosts it: the server stand-in on port 80, then the launcher
# under Robolectric, which prints the list's rows and writes target/screen.png. An optional
# argument is typed into the search field first. Port 80 needs root.
cd "$(dirname "$0")"
mkdir -p target
java stubs/mofi-server/MofiServer.java 80 stubs/mofi-server/data > target/mofi-server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 100); do
	(exec 3<>/dev/tcp/localhost/80) 2>/dev/null && break
	kill -0 $SERVER 2>/dev/null || { cat target/mofi-server.log; exit 1; }
	sleep 0.2
done
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dsearch="${1:-}"
