#!/bin/bash
# Starts the chat server (Debian's prosody) with prosody.cfg.lua and registers the stand-in server's users.
# "bash prosody/start.sh stop" stops it.
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
if [ "$1" = stop ]; then prosodyctl --config "$cfg" stop; exit 0; fi
export DEBIAN_FRONTEND=noninteractive
command -v prosodyctl >/dev/null || apt-get install -y prosody || { apt-get update && apt-get install -y prosody; } || exit 1
mkdir -p /tmp/mpwh-prosody/data
prosodyctl --config "$cfg" status >/dev/null 2>&1 || prosodyctl --config "$cfg" start || exit 1
i=0
until (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; do
    i=$((i + 1)); [ $i -gt 50 ] && { echo "prosody did not open port 5222"; exit 1; }; sleep 0.2
done
for u in alice:alice123 bob:bob123 carol:carol123; do
    prosodyctl --config "$cfg" register "${u%%:*}" localhost "${u#*:}" || exit 1
done
echo "prosody up on 127.0.0.1:5222"
