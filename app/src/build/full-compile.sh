#!/bin/bash
# Compiles every current source (src/main/java less app/out-of-build.txt) at once and prints the Kotlin errors per
# folder; the whole list goes to <out>/errors.txt (paths relative to src/main/java).
# usage: bash app/src/build/full-compile.sh [out dir, default app/target-full] [folder prefix to list errors of]
set -uo pipefail
ROOT=$(cd "$(dirname "$0")/../../.." && pwd)
OUT=$(realpath -m "${1:-$ROOT/app/target-full}"); ONLY=${2:-}
mkdir -p "$OUT"
cd "$ROOT" && mvn -B -o -q compile -pl app -am -Dfull=true -Dapp.build.dir="$OUT" -Dstubs.build.dir="$OUT/stubs" \
  > "$OUT/compile.log" 2>&1
rc=$?
grep -E '^(\[ERROR\]|e:) (file://)?/' "$OUT/compile.log" | sed -E 's#^(\[ERROR\]|e:) (file://)?##; s#^.*/(build-src|src/main/java|src/main/kotlin)/##' \
  | awk '!seen[$0]++' > "$OUT/errors.txt"
echo "compile exit $rc; $(wc -l < "$OUT/errors.txt") errors in $(cut -d: -f1 "$OUT/errors.txt" | sort -u | wc -l) files (list: $OUT/errors.txt)"
cut -d: -f1 "$OUT/errors.txt" | awk -F/ '{ d=$1; for (i=2;i<NF && i<=4;i++) d=d"/"$i; print d }' | sort | uniq -c | sort -rn
[ -n "$ONLY" ] && grep "^$ONLY" "$OUT/errors.txt"
exit 0
