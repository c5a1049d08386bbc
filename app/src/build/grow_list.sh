#!/bin/bash
# Grows app/build-list.txt: starts from every source without errors in a full compile (app/src/build/full-compile.sh)
# and drops the files that fail when the list is compiled alone, until the list compiles.
# usage: bash app/src/build/grow_list.sh <errors.txt of a full compile>
set -uo pipefail
ERR=$(realpath "$1"); ROOT=$(cd "$(dirname "$0")/../../.." && pwd); OUT=$ROOT/app/target-grow; mkdir -p "$OUT"
cd "$ROOT/src/main/java"
find . -name '*.kt' -o -name '*.java' | sed 's#^\./##' | sort > "$OUT/all.txt"
cut -d: -f1 "$ERR" | sort -u > "$OUT/bad.txt"
comm -23 "$OUT/all.txt" "$OUT/bad.txt" > "$OUT/list.txt"
for i in $(seq 1 30); do
  cp "$OUT/list.txt" "$ROOT/app/build-list.txt"
  (cd "$ROOT" && mvn -B -o -q compile -pl app -am -Dapp.build.dir="$OUT" -Dstubs.build.dir="$OUT/stubs" > "$OUT/compile.log" 2>&1)
  grep -E '^(\[ERROR\]|e:) (file://)?/' "$OUT/compile.log" | sed -E 's#^(\[ERROR\]|e:) (file://)?##; s#^.*/build-src/##' \
    | grep -v '^/' | cut -d: -f1 | sort -u > "$OUT/failed.txt"
  n=$(wc -l < "$OUT/failed.txt"); echo "round $i: $(wc -l < "$OUT/list.txt") files, $n failing"
  if [ "$n" = 0 ]; then
    if grep -q 'BUILD FAILURE\|\[ERROR\]' "$OUT/compile.log"; then echo "build failed otherwise: see $OUT/compile.log"; exit 1; fi
    (cd "$OUT/build-src" && find . -name '*.kt' -o -name '*.java' | sed 's#^\./##' | grep -vx 'app/zentalin/BuildConfig.java' | sort) \
      > "$ROOT/app/build-list.txt"
    exit 0
  fi
  comm -23 "$OUT/list.txt" "$OUT/failed.txt" > "$OUT/next.txt"; mv "$OUT/next.txt" "$OUT/list.txt"
done
