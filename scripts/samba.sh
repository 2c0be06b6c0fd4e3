#!/usr/bin/env bash
# Starts Debian's Samba (installing it when missing; needs root) for NetworkTest: the guest share
# "comics" on 127.0.0.1 port 4450, SMB1 allowed, serving /tmp/comicscreen-smb/share.
set -euo pipefail
dir=/tmp/comicscreen-smb
if [ ! -x /usr/sbin/smbd ]; then
  apt-get update
  apt-get install -y samba
fi
mkdir -p $dir/share $dir/run
chmod 1777 $dir/share
cat > $dir/smb.conf <<EOF
[global]
  interfaces = 127.0.0.1
  bind interfaces only = yes
  smb ports = 4450
  server min protocol = NT1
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
  path = $dir/share
  guest ok = yes
  read only = yes
EOF
if [ -f $dir/run/smbd.pid ] && kill -0 "$(cat $dir/run/smbd.pid)" 2>/dev/null; then
  exit 0
fi
/usr/sbin/smbd -D -s $dir/smb.conf
for i in $(seq 50); do
  (echo >/dev/tcp/127.0.0.1/4450) 2>/dev/null && exit 0
  sleep 0.2
done
echo "smbd did not start" >&2
exit 1
