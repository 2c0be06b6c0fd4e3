#!/usr/bin/env bash
# Links the app's resources with those of the unpacked AARs (Debian's aapt, API 29 framework-res),
# puts each AAR's classes on the class path and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1
t=${2:-$base/target}
aars=$t/aar
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for f in "$aars"/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] && [ "$d" -nt "$f" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done
# Debian's aapt knows only the long form of an id item.
find "$aars" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E 's#<id name="([^"]+)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g'
res_args=() pkgs=()
for d in "$aars"/*/; do
  name=$(basename "$d")
  if [ -f "$d/classes.jar" ]; then
    case "$name" in
      monitor|espresso-idling-resource) dest=$t/test-classes ;;
      *) dest=$t/classes ;;
    esac
    (cd "$dest" && unzip -qo "$d/classes.jar")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/assets"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.veltazo.comicscreen
PROPS
