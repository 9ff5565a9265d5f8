#!/usr/bin/env bash
# Sets up Debian's prosody as the app's chat server on localhost:5222 (run as root) and registers each
# person of the CMS stand-in's data (cms/people.txt) as user-<id>@localhost, with their API key as password.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
cat > /etc/prosody/prosody.cfg.lua <<'CFG'
admins = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "offline"; "posix"; }
modules_disabled = { "s2s"; }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
authentication = "internal_hashed"
pidfile = "/run/prosody/prosody.pid"
log = { info = "/var/log/prosody/prosody.log"; error = "/var/log/prosody/prosody.err"; }
VirtualHost "localhost"
CFG
install -d -o prosody -g prosody /run/prosody /var/log/prosody /var/lib/prosody
grep -E '^[0-9]' "$here/cms/people.txt" | while read -r id email username password code key; do
  prosodyctl register "user-$id" localhost "$key" >/dev/null 2>&1
done
prosodyctl stop >/dev/null 2>&1 || true
prosodyctl start >/dev/null 2>&1
for i in $(seq 1 100); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0; sleep 0.1; done
echo "prosody did not start" >&2; exit 1
