#!/usr/bin/env bash
# Build helper: unpacks the classes.jar of each AAR under $1 into the class folder $2,
# as an APK build would take the library classes in. Maven itself puts no AAR on a class path.
set -euo pipefail
mkdir -p "$2"
out=$(cd "$2" && pwd)
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
find "$1" -name '*.aar' 2>/dev/null | while read -r aar; do
	(cd "$tmp" && rm -f classes.jar && jar xf "$aar" classes.jar && cd "$out" && jar xf "$tmp/classes.jar")
done
