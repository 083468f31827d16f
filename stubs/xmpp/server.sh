#!/usr/bin/env bash
# Stand-in for the app's Openfire server: Debian's prosody with the project's config and modules
# (stubs/xmpp), on 127.0.0.1:5222. `server.sh start` starts it in the background and waits until
# it listens; `server.sh stop` stops it (SIGTERM). Pid, data and log: $XMPP_RUN_DIR (a temp folder).
set -eu
export XMPP_STUB_DIR=$(cd "$(dirname "$0")" && pwd)
export XMPP_RUN_DIR=${XMPP_RUN_DIR:-${TMPDIR:-/tmp}/xmpp-stub}
pidfile=$XMPP_RUN_DIR/prosody.pid

listening() { # something listens on port 5222 (0x1466)
	cat /proc/net/tcp /proc/net/tcp6 2>/dev/null | awk '$2 ~ /:1466$/ && $4 == "0A" { f = 1 } END { exit !f }'
}

case "${1:-}" in
start)
	if listening; then echo "xmpp: port 5222 is taken" >&2; exit 1; fi
	mkdir -p "$XMPP_RUN_DIR/data"
	prosody -F --config "$XMPP_STUB_DIR/prosody.cfg.lua" >"$XMPP_RUN_DIR/prosody.out" 2>&1 &
	pid=$!
	echo "$pid" >"$pidfile"
	for _ in $(seq 50); do
		if listening; then echo "xmpp: prosody $pid on 127.0.0.1:5222"; exit 0; fi
		kill -0 "$pid" 2>/dev/null || break
		sleep 0.1
	done
	kill "$pid" 2>/dev/null || true
	echo "xmpp: prosody did not listen on 5222, see $XMPP_RUN_DIR/prosody.out and prosody.log" >&2
	exit 1
	;;
stop)
	pid=$(cat "$pidfile" 2>/dev/null || true)
	if [ -z "$pid" ] || ! grep -q prosody "/proc/$pid/cmdline" 2>/dev/null; then echo "xmpp: not running"; exit 0; fi
	kill -TERM "$pid"
	for _ in $(seq 50); do
		if ! kill -0 "$pid" 2>/dev/null; then rm -f "$pidfile"; echo "xmpp: stopped"; exit 0; fi
		sleep 0.1
	done
	echo "xmpp: prosody $pid still runs" >&2
	exit 1
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
