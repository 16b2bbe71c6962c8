#!/bin/bash
# Makes R.java for the app and each library package, and the resource package app.ap_, from
# src/main/res and the unpacked AARs; writes Robolectric's test_config.properties. $1 = build folder.
set -e
cd "$(dirname "$0")"
t=${1:-target}; mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
S=(); P=()
for f in $t/aar/*.aar; do d=${f%.aar}; [ -d $d ] || unzip -q -o $f -d $d; done
for d in $t/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S+=(-S "$d/res") && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
cp src/main/AndroidManifest.xml $t/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.ap_ \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
rm -f $t/generated-sources/r/de/daldazo/servicenative/Manifest.java  # the app keeps its own (src/main/java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=de.daldazo.servicenative\n' \
  "$t/AndroidManifest.xml" "$t/app.ap_" > $t/test-classes/com/android/tools/test_config.properties
