-- Chat server for local runs and CI, started by prosody/start.sh: plain c2s on loopback, no s2s, no TLS.
run_as_root = true
daemonize = true
data_path = "/tmp/mpwh-prosody/data"
pidfile = "/tmp/mpwh-prosody/prosody.pid"
certificates = "/tmp/mpwh-prosody"
prosodyctl_service_warnings = false
log = { info = "/tmp/mpwh-prosody/prosody.log" }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "localhost"
