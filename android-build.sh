#!/usr/bin/env bash
# Run by Maven before compile. Maven copies the AARs to target/aar; this puts their classes on the
# class path (target/classes), links the app's and the libraries' resources with aapt into R.java
# and a resource apk, and tells Robolectric where that apk and the manifest are.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
rm -rf "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/aar-res" "$target/generated-sources/r" "$target/classes/com/android/tools"
resources=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$target/aar-res/$name" 2>/dev/null || true
  for jar in "$target/aar-res/$name"/classes.jar "$target/aar-res/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  packages+=("$(grep -o 'package="[^"]*"' "$target/aar-res/$name/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$target/aar-res/$name/res" ] && resources+=(-S "$target/aar-res/$name/res")
done
# aapt 1 reads neither <id name="x"/> in a values file nor attributes newer than the framework it
# links against (android:lStar, API 31): rewrite both forms, keeping the R field names.
find "$target/aar-res" -path '*/values*/*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
aapt package -f -m --non-constant-id --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
EOF
