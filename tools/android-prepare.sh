#!/usr/bin/env bash
# Puts the AARs' classes on the class path, links the resources with aapt and writes Robolectric's
# test_config.properties. Called by Maven at generate-sources with the build directory.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$out/aars; gen=$out/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$aars" "$gen" "$out/classes" "$out/test-classes/com/android/tools"
tr ':' '\n' < "$out/aars-runtime.txt" | sort -u > "$out/aars-runtime.list"
tr ':' '\n' < "$out/aars-test.txt" | sort -u | comm -23 - "$out/aars-runtime.list" > "$out/aars-testonly.list"
resdirs=() packages=()
unpack() { # aar, classes folder
  local name; name=$(basename "$1" .aar); local dir=$aars/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
  done
  rm -f "$2/module-info.class"; rm -rf "$2"/META-INF/versions/*/module-info.class
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    resdirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
while read -r aar; do [ -n "$aar" ] && unpack "$aar" "$out/classes"; done < "$out/aars-runtime.list"
while read -r aar; do [ -n "$aar" ] && unpack "$aar" "$out/test-classes"; done < "$out/aars-testonly.list"
mkdir -p "$root/src/main/assets"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${resdirs[@]}" -A "$root/src/main/assets" -I "$framework" \
  --extra-packages "$extra" -J "$gen" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.zalrono.wow2
PROPS
