#!/bin/bash
# Unpacks the AARs that copy-dependencies put in $1/aar, puts their classes in $1/classes,
# and has aapt make R (for the app, the packages the code imports R from and each AAR) and resources.ap_.
set -e
T="$1"; FW="$2"; B="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-x"
PKGS="com.obtazo.library:com.lorvalio.ysmplayer:com.aske.idku"
RES=()
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar-x/$n"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS="$PKGS:$p"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
  -I "$FW" --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/resources.ap_"
