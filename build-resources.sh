#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin) after it copies the AARs to target/aars: unpacks their classes
# into target/classes, where javac and the tests see them, and runs Debian's aapt over the app's
# resources and the AARs': R for the app and every library package, and the resources apk that
# Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/aars/$(basename "$aar" .aar)
  rm -rf "$d"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
mkdir -p $t/generated-sources/r $t/classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.obrinex.easy.app.manager
EOF
