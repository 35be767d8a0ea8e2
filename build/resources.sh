#!/bin/bash
# Unpacks the aar libraries (classes onto the class path, res for aapt) and builds R and the resource apk.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aars/x $T/classes $T/test-classes $T/generated-sources/r
S=(-S src/main/res)
PKGS=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aars/x/$n
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  if [ "$n" = monitor ] || [ "$n" = espresso-idling-resource ]; then out=$T/test-classes; else out=$T/classes; fi
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [ -d "$out" ] && [ "$out" = $T/classes ]; then
    S+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -I /usr/share/android-framework-res/framework-res.apk -F $T/garverix.ap_
