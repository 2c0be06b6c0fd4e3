#!/usr/bin/env bash
# Starts Debian's Samba (installing it when missing; needs root) for NetworkTest: two instances
# serving the guest share "comics" (/tmp/comicscreen-smb/share) on 127.0.0.1, one on port 4450 that
# allows SMB1 and one on port 4451 that refuses it (SMB 2.02 and up), each with its own run dir.
set -euo pipefail
share=/tmp/comicscreen-smb/share
if [ ! -x /usr/sbin/smbd ]; then
  apt-get update
  apt-get install -y samba
fi
mkdir -p $share
chmod 1777 $share
# start DIR PORT MIN_PROTOCOL
start() {
  local dir=$1 port=$2
  mkdir -p $dir/run
  cat > $dir/smb.conf <<EOF
[global]
  interfaces = 127.0.0.1
  bind interfaces only = yes
  smb ports = $port
  server min protocol = $3
  server role = standalone server
  map to guest = Bad User
  disable netbios = yes
  load printers = no
  printcap name = /dev/null
  pid directory = $dir/run
  lock directory = $dir/run
  state directory = $dir/run
  cache directory = $dir/run
  private dir = $dir/run
  ncalrpc dir = $dir/run/ncalrpc
  log file = $dir/run/log.smbd
[comics]
  path = $share
  guest ok = yes
  read only = no
  force user = root
EOF
  if [ -f $dir/run/smbd.pid ] && kill -0 "$(cat $dir/run/smbd.pid)" 2>/dev/null; then
    return 0
  fi
  /usr/sbin/smbd -D -s $dir/smb.conf
  for i in $(seq 50); do
    (echo >/dev/tcp/127.0.0.1/$port) 2>/dev/null && return 0
    sleep 0.2
  done
  echo "smbd on port $port did not start" >&2
  exit 1
}
start /tmp/comicscreen-smb 4450 NT1
start /tmp/comicscreen-smb2 4451 SMB2_02
