#!/usr/bin/env bash
# Starts what the app talks to, on this machine only: a throwaway PostgreSQL cluster with the
# schema (src/main/resources/db/schema.sql) and seed data (stubs/seed.sql), and the stub server
# for the outside HTTP services (stubs/server.py). Ports match pom.xml (db.port, stub.port).
# Already running ones are left as they are. Stop: tools/services.sh stop
set -euo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd)
DB_PORT=${DB_PORT:-55432}
STUB_PORT=${STUB_PORT:-8765}
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
PGDATA=/tmp/criaflix-pg-$DB_PORT
if [ "${1:-}" = stop ]; then
  runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" stop -m fast || true
  pkill -f "stubs/server.py $STUB_PORT" || true
  exit 0
fi

if ! (exec 3<>"/dev/tcp/127.0.0.1/$DB_PORT") 2>/dev/null; then
  rm -rf "$PGDATA"; mkdir -p "$PGDATA"; chown postgres "$PGDATA"
  runuser -u postgres -- "$PGBIN/initdb" -D "$PGDATA" -A trust -U postgres >/dev/null
  runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/log" -w \
    -o "-k /tmp -h 127.0.0.1 -p $DB_PORT" start >/dev/null
  psql() { command psql -h 127.0.0.1 -p "$DB_PORT" -U postgres -v ON_ERROR_STOP=1 -q "$@"; }
  psql -c "CREATE ROLE criaflix LOGIN PASSWORD 'criaflix'" -c "CREATE DATABASE criaflix OWNER criaflix"
  PGPASSWORD=criaflix command psql -h 127.0.0.1 -p "$DB_PORT" -U criaflix -d criaflix -v ON_ERROR_STOP=1 -q \
    -f "$BASE/src/main/resources/db/schema.sql" -f "$BASE/stubs/seed.sql"
  echo "PostgreSQL on 127.0.0.1:$DB_PORT"
fi

if ! (exec 3<>"/dev/tcp/127.0.0.1/$STUB_PORT") 2>/dev/null; then
  nohup python3 "$BASE/stubs/server.py" "$STUB_PORT" >/tmp/criaflix-stub.log 2>&1 &
  for _ in $(seq 50); do (exec 3<>"/dev/tcp/127.0.0.1/$STUB_PORT") 2>/dev/null && break; sleep 0.1; done
  echo "stub server on 127.0.0.1:$STUB_PORT"
fi
