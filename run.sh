#!/usr/bin/env bash
# Starts the backup-server stand-in and the MIDlet in MicroEmulator (README: "Start the program").
# RUN_DIR: the phone's and the server's folder (default ./run); JAD: the descriptor; SERVER_PORT: the
# stand-in server's port (the descriptor's ServerURL names it; 0 starts no server).
set -eu
cd "$(dirname "$0")"
RUN=${RUN_DIR:-$PWD/run}
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
CP=target/classes:$(cat target/classpath.txt)
mkdir -p "$RUN"
if [ "${SERVER_PORT:-9090}" != 0 ]; then
  java -cp "$CP" server.BackupServer "${SERVER_PORT:-9090}" "$RUN/server" &
  server=$!
  trap 'kill $server 2>/dev/null' EXIT
fi
java -Duser.home="$RUN" -cp "$CP" org.microemu.app.Main --logCallLocation false --rms file \
  --impl org.microemu.cldc.file.FileSystem --impl host.PhoneHost \
  com.calnorix.cellbackup.j2me.CBMIDlet --propertiesjad "${JAD:-cellbackup.jad}"
