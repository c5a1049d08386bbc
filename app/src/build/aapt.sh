#!/bin/bash
# Packages app + AAR resources with Debian's aapt; generates library R classes; writes Robolectric's test_config.
# usage: aapt.sh <root> <builddir> <aardir>   (manifest and res/ are <root>/src/main; app.zentalin.R is made from them)
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
B=$1; T=$2; A=$3; OUT=$T/aapt; HERE=$(cd "$(dirname "$0")" && pwd)
rm -rf "$OUT"; mkdir -p "$OUT/gen" "$OUT/test-res/com/android/tools"
S=(); P=()
for m in $(ls -d "$A"/*/ | sort); do
  if [ -d "$m/res" ] && [ -n "$(ls -A "$m/res")" ]; then
    # AARs are built for aapt2; rewrite the few aapt2-only forms for aapt (1) into a copy
    r="$OUT/libres/$(basename "$m")"; mkdir -p "$r"; cp -r "$m/res" "$r/"
    S+=(-S "$r/res")
  fi
  if [ -s "$m/R.txt" ]; then P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m/AndroidManifest.xml" | head -1)"); fi
done
aapt dump resources "$FW" | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u > "$OUT/fw-attrs.txt"
python3 "$HERE/fix_res.py" "$OUT/fw-attrs.txt" "$OUT"/libres/*/res
EXTRA=$(printf '%s\n' "${P[@]}" | sort -u | paste -sd: -)
# the app's assets (JSON the code opens through AssetManager), when there are any
AS=(); if [ -d "$B/src/main/assets" ]; then AS=(-A "$B/src/main/assets"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S[@]}" "${AS[@]}" \
  -I "$FW" \
  --min-sdk-version 24 --target-sdk-version 34 \
  -J "$OUT/gen" --extra-packages "$EXTRA" --output-text-symbols "$OUT" \
  -F "$T/resources.ap_"
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
cat > "$OUT/test-res/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
echo "aapt: $(echo "${S[@]}" | wc -w) args for res dirs, $(echo "$EXTRA" | tr ':' '\n' | wc -l) library R packages"
