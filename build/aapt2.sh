#!/usr/bin/env bash
# Makes R.java and resources.ap_ with Debian's aapt2: the libraries' res (lowest priority first),
# then the app's res last so that it wins. Usage: aapt2.sh <build dir> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aapt2; rm -rf "$work" "$target/generated-sources/r"; mkdir -p "$work" "$target/generated-sources/r"
libs=(); pkgs=(); n=0
while read -r pkg dir; do
  [ -n "$pkg" ] || continue
  n=$((n + 1)); zip=$(printf '%s/%03d-%s.zip' "$work" "$n" "$pkg")
  aapt2 compile --dir "$dir/res" -o "$zip"
  libs=("-R" "$zip" "${libs[@]}")
  # androidx.cardview keeps its own R.java (src/main/java/androidx/cardview/R.java; ids pinned in res/values/public.xml)
  [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
done < "$target/aar/libraries.txt"
aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${libs[@]}" -R "$work/app.zip" -A "$base/src/main/assets" \
  --java "$target/generated-sources/r" --extra-packages "$extra" -o "$target/resources.ap_"
# Robolectric lists assets by zip entry, so each asset folder needs a directory entry of its own.
(cd "$base/src/main" && find assets -mindepth 1 -type d | sort | python3 -c '
import sys, zipfile
with zipfile.ZipFile(sys.argv[1], "a") as apk:
    for d in sys.stdin.read().split():
        apk.writestr(d + "/", b"")' "$target/resources.ap_")
