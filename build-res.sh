#!/usr/bin/env bash
# Unpacks the androidx aars into target/classes, makes the sample database asset data.zip from
# src/main/sql/data.sql, and runs Debian's aapt to generate R and the resource package that
# Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/assets $T/data.sqlite
mkdir -p $T/aar $T/assets $T/classes $T/generated-sources/r
res=() pkgs=()
for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"); fi
done
sqlite3 $T/data.sqlite < src/main/sql/data.sql
(cd $T && zip -qj assets/data.zip data.sqlite)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A $T/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
