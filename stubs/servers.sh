#!/usr/bin/env bash
# Starts the servers that the app and its tests use on this machine: the CMS stand-in on localhost:8095
# (cms/CmsServer.java) and Debian's prosody as the chat server (prosody.sh, as root).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if ! up 8095; then
  nohup java "$here/cms/CmsServer.java" "$here/cms/people.txt" 8095 >/tmp/cms-stand-in.log 2>&1 &
  for i in $(seq 1 300); do up 8095 && break; sleep 0.1; done
  up 8095 || { cat /tmp/cms-stand-in.log >&2; exit 1; }
fi
bash "$here/prosody.sh"
