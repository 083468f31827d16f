-- Stand-in for the app's Openfire server (util/Contents HOST, port 5222): Debian's prosody with the
-- project's config and modules. stubs/xmpp/server.sh starts it with XMPP_STUB_DIR (this folder) and
-- XMPP_RUN_DIR (a temp folder for the pid, data and log). Storage is in memory: each start is empty.
-- The XMPP domain is the host string the app connects to, so the hosts are "127.0.0.1" and "localhost".
local stub_dir, run_dir = ENV_XMPP_STUB_DIR, ENV_XMPP_RUN_DIR

run_as_root = true
pidfile = run_dir .. "/prosody.pid"
data_path = run_dir .. "/data"
certificates = run_dir .. "/data"
log = { info = run_dir .. "/prosody.log" }
plugin_paths = { stub_dir .. "/plugins" }

storage = "memory"
authentication = "internal_hashed" -- internal_plain (0.12) fails with no answer on a login to a missing account
modules_enabled = { "roster", "saslauth", "disco", "legacyauth", "register", "offline", "offline_flexible", "conflict_openfire" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
limits = { }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }

VirtualHost "127.0.0.1"
VirtualHost "localhost"

Component "search.127.0.0.1" "user_search"
Component "search.localhost" "user_search"
