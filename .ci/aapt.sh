#!/usr/bin/env bash
# Build step (generate-sources): takes the classes and res out of the AARs the app uses, makes R
# and target/resources.ap_ with aapt, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
aapt=$1 framework=$2 t=$3
cd "$(dirname "$0")/.."
root=$(pwd)
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

(cd "$t/aar" && rm -rf monitor && mkdir monitor && cd monitor && jar xf ../monitor.zip classes.jar)

civ=$t/aar/circularimageview.zip
rm -rf "$t/aar/circularimageview" && mkdir -p "$t/aar/circularimageview"
(cd "$t/aar/circularimageview" && jar xf "$civ" classes.jar res && cd "$t/classes" \
  && jar xf "$t/aar/circularimageview/classes.jar" com)

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
"$aapt" package -f -m --auto-add-overlay --extra-packages com.pkmmte.view \
  -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$t/aar/circularimageview/res" "${assets[@]}" \
  -I "$framework" -F "$t/resources.ap_"
# The first commit holds com.qualerel.zovi.Manifest; aapt's copy would be a duplicate class.
rm -f "$t/generated-sources/r/com/qualerel/zovi/Manifest.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.qualerel.zovi
PROPS
