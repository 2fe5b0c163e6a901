#!/usr/bin/env bash
# Android resource step of the Maven build (exec-maven-plugin, generate-sources).
# usage: android-res.sh BASEDIR BUILD_DIR FRAMEWORK_RES_APK
#  - unzips each aar that maven-dependency-plugin copied and extracts its classes.jar into BUILD_DIR/classes
#    (test-scope aars into BUILD_DIR/test-classes)
#  - runs aapt once: the app's res first, then every aar's res as an overlay; R.java for the app and for
#    every aar package, and the binary resources apk that Robolectric loads
#  - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
base=$1; out=$2; fw=$3

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install android-framework-res" >&2; exit 1; }

manifest=$base/src/main/AndroidManifest.xml
gen=$out/generated-sources/r
apk=$out/android/resources.apk
rm -rf "$gen" "$out/android" "$out/aars"
mkdir -p "$gen" "$out/android" "$out/aars" "$out/classes" "$out/test-classes/com/android/tools"

for f in "$out"/aar-files/*.aar; do
  [ -f "$f" ] && unzip -qqo "$f" -d "$out/aars/$(basename "$f" .aar)"
done

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

res_args=(-S "$base/src/main/res")
extra=()
for d in "$out"/aars/*; do
  [ -d "$d" ] || continue
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$out/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$out/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  extra+=("$(pkg_of "$d/AndroidManifest.xml")")
done
for f in "$out"/test-aar-files/*.aar; do
  [ -f "$f" ] || continue
  unzip -p "$f" classes.jar > "$out/android/tmp-classes.jar"
  unzip -qqo "$out/android/tmp-classes.jar" -d "$out/test-classes"
  rm -f "$out/android/tmp-classes.jar"
done

extra_csv=$(IFS=:; echo "${extra[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" \
  -I "$fw" \
  -J "$gen" --extra-packages "$extra_csv" \
  -F "$apk"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$(pkg_of "$manifest")
PROPS
